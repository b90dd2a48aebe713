package unnamed;

/** Opens an indicator in the add (isEditMode false) or edit panel of the indicator screen. */
public interface IndicatorEditListener {
    void onEditIndicator(IndicatorConfig indicator, boolean isEditMode);
}
