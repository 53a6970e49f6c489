package mirivia.cn.smartbedsdk;

// Exception for invalid regulation parameters
public class RegulationParamError extends Exception {

    /**
     * Checked exception with a message only; unlike InitParamErr it has no constructor taking a
     * cause.
     */
    public RegulationParamError(String detailMessage) {
        super(detailMessage);
    }
}
