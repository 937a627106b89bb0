package fornet;

/** Asks a page for the comments of one post: see HttpHandler. */
public class HttpHandler2 extends HttpHandler {

    public HttpHandler2(String post_id) {
        super(new String[]{"post_id", post_id});
    }
}
