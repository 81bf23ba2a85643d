package lib.net.model;

/** The server's plain reply, the same as {@link libs.common.model.BaseResponse}. */
public class BaseResponse extends libs.common.model.BaseResponse {
}
