// Stand-in for the consent platform's form error, which the registry does not serve (README).
// The name is the one the files use.
package d6;

/** A consent form error: a() its code, b() its message. */
public class e_2 {
    private final int code;
    private final String message;

    public e_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
