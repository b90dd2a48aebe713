package unnamed;

/** An order drawn on the chart: its ids and the three annotations that show it. */
public class AnnotationInfo {
    public String id;
    /** The account type the order was opened on. */
    public int kind;
    /** The order's asset. */
    public String key;
    /** The order's close time (ms). */
    public long time;
    /** The tournament the order belongs to, or null. */
    public Integer indicatorId;
    public CustomAnnotation firstAnnotation;
    public LineAnnotation secondAnnotation;
    public CustomAnnotation thirdAnnotation;

    public AnnotationInfo(String id, int kind, String key, long time, Integer indicatorId,
                          CustomAnnotation firstAnnotation, LineAnnotation secondAnnotation, CustomAnnotation thirdAnnotation) {
        this.id = id;
        this.kind = kind;
        this.key = key;
        this.time = time;
        this.indicatorId = indicatorId;
        this.firstAnnotation = firstAnnotation;
        this.secondAnnotation = secondAnnotation;
        this.thirdAnnotation = thirdAnnotation;
    }
}
