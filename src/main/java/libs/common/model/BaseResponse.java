package libs.common.model;

/** The server's plain reply: a result code (the user_load.php callers treat 1 and 2 as success). */
public class BaseResponse {

    public int code;
}
