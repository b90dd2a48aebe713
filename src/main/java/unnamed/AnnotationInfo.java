package unnamed;

/** An order drawn on the chart: its ids and the three annotations that show it. */
public class AnnotationInfo {
    public String id;
    /** The account type the order was opened on. */
    public int accountType;
    /** The order's asset. */
    public String asset;
    /** The order's close time (ms). */
    public long time;
    /** The tournament the order belongs to, or null. */
    public Integer tournamentId;
    public CustomAnnotation openMarker;
    public LineAnnotation line;
    public CustomAnnotation closeMarker;

    public AnnotationInfo(String id, int accountType, String asset, long time, Integer tournamentId,
                          CustomAnnotation openMarker, LineAnnotation line, CustomAnnotation closeMarker) {
        this.id = id;
        this.accountType = accountType;
        this.asset = asset;
        this.time = time;
        this.tournamentId = tournamentId;
        this.openMarker = openMarker;
        this.line = line;
        this.closeMarker = closeMarker;
    }
}
