package unnamed;

/** The indicators added to the chart, with their parameters; a tap opens a copy in the edit panel. */
public class SelectedIndicatorsAdapter extends AllIndicatorsAdapter {
    public SelectedIndicatorsAdapter(IndicatorEditListener listener) {
        super(listener, true);
    }
}
