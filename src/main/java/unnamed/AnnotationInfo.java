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
    public CustomAnnotation firstAnnotation;
    public LineAnnotation secondAnnotation;
    public CustomAnnotation thirdAnnotation;

    public AnnotationInfo(String id, int accountType, String asset, long time, Integer tournamentId,
                          CustomAnnotation firstAnnotation, LineAnnotation secondAnnotation, CustomAnnotation thirdAnnotation) {
        this.id = id;
        this.accountType = accountType;
        this.asset = asset;
        this.time = time;
        this.tournamentId = tournamentId;
        this.firstAnnotation = firstAnnotation;
        this.secondAnnotation = secondAnnotation;
        this.thirdAnnotation = thirdAnnotation;
    }
}
