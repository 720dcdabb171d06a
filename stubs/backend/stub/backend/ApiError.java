// Stand-in for the app's backend (tests and the start command): a service's refusal, sent as
// the envelope {"code":code,"msg":msg}.
package stub.backend;

public class ApiError extends Exception {
    public final int code;

    public ApiError(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
