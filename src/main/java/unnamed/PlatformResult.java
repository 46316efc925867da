package unnamed;

/**
 * The result of a platform request, from a return element: code 0 is success, -1 a failure; the
 * meaning of the other codes and of subCode depends on the request.
 */
public final class PlatformResult {
    public int code;
    public int subCode;
    public String message;

    /**
     * Stores the values as given; nothing here limits code to 0 or -1.
     */
    public PlatformResult(int code, int subCode, String message) {
        this.code = code;
        this.subCode = subCode;
        this.message = message;
    }
}
