package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorderex.broker.R;
import com.lorderex.broker.customViews.RoundImageView;
import com.lorderex.broker.objects.TokenIsDemoPair;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

/**
 * The account's profile panel over the main screen: name, avatar and account type, and the
 * uploads of the avatar and the two identity documents. It starts the file pick with the request
 * codes the screen's onActivityResult uploads (4 avatar, 2 document, 3 second document); the
 * screen then calls reloadProfile or reloadDocuments.
 */
public class AccountPanel {
    /** The texts that go with a details upload (request code 1). */
    public static class UploadInfo {
        public String message;
        public String pin;
        public String secret;
    }

    public UploadInfo uploadInfo;
    /** The document row whose upload is running. */
    public TextView selectedItem;
    public View loadingView;

    private final Activity activity;
    private final View panel;
    private final RoundImageView avatar;
    private final TextView name;
    private final TextView accountType;

    public AccountPanel(Activity activity) {
        this.activity = activity;
        panel = activity.getLayoutInflater().inflate(R.layout.panel_account, null);
        activity.addContentView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        avatar = panel.findViewById(R.id.account_panel_avatar);
        name = panel.findViewById(R.id.account_panel_name);
        accountType = panel.findViewById(R.id.account_panel_type);
        loadingView = panel.findViewById(R.id.account_panel_loading);
        panel.setOnClickListener(view -> ViewFader.hide(panel, true));
        avatar.setOnClickListener(view -> pickFile(4, null));
        TextView document = panel.findViewById(R.id.account_panel_document);
        document.setOnClickListener(view -> pickFile(2, document));
        TextView secondDocument = panel.findViewById(R.id.account_panel_second_document);
        secondDocument.setOnClickListener(view -> pickFile(3, secondDocument));
    }

    /** A real account opens the panel; another closes it. */
    public void setRealAccount(boolean real) {
        if (real) {
            refresh();
            ViewFader.show(panel, true);
        } else {
            ViewFader.hide(panel, true);
        }
    }

    /** Shows the profile and account type as AppState has them now. */
    public void refresh() {
        bind(false);
    }

    private void bind(boolean avatarChanged) {
        Profile profile = AppState.getInstance().profile;
        name.setText(profile == null ? "" : profile.firstName + " " + profile.lastName);
        int type = AppState.getInstance().user.type;
        accountType.setText(type == TokenIsDemoPair.TYPE_REAL ? R.string.account_panel_real : type == TokenIsDemoPair.TYPE_TOURNAMENT ? R.string.account_panel_tournament
                : R.string.account_panel_demo);
        if (profile != null && profile.avatarPath != null) {
            String url = ConfigRepository.getBaseUrl() + profile.avatarPath;
            if (avatarChanged) {
                Picasso.get().load(url).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(avatar);
            } else {
                Picasso.get().load(url).into(avatar);
            }
        }
    }

    public boolean isActive() {
        return NetworkUtils.isVisible(panel);
    }

    /** Loads the profile again (after an avatar upload) and shows it with the new avatar. */
    public void reloadProfile() {
        loadingView.setVisibility(View.VISIBLE);
        String token = AppState.getInstance().user.token;
        new Thread(() -> {
            Profile profile = VersionUtils.parseProfile(ConfigRepository.getProfile(token).body);
            activity.runOnUiThread(() -> {
                if (profile != null) {
                    AppState.getInstance().profile = profile;
                    bind(true);
                }
                hideLoading();
            });
        }).start();
    }

    /** After a document upload: the document's row shows it as uploaded. */
    public void reloadDocuments() {
        if (selectedItem != null) {
            refreshSelectedItem();
        }
    }

    public void refreshSelectedItem() {
        selectedItem.setText(R.string.account_panel_uploaded);
        selectedItem = null;
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    private void pickFile(int requestCode, TextView row) {
        selectedItem = row;
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode);
    }
}
