/*
 * Holds one request: the target URL, an optional body, the callback, the method (GET unless
 * changed), a retry count, the response text and a timestamp. The static URLs are shared bases,
 * and AppController.loadSettings can replace MBSVRT_URL from stored settings.
 */
package unnamed;

public final class HttpRequest
{
  public static String MBSVRT_URL = "http://mbsvrt.example/";

  public static String SNGAME_URL = "http://game.example/sngame/";

  public static String SNGAME_BACKUP_URL = "http://game.example/sngame/";

  public int retryCount = 5;

  public String responseText = "";

  public long timestamp = 0L;
  public String url;
  private byte[] body;
  public HttpCommunicator callback;
  public String method;

  public final boolean isBusy()
  {
    return false;
  }

  /**
   * Returns a fresh copy, or null when there is no body, so callers cannot change the stored
   * bytes.
   */
  public final byte[] getBody() {
    byte[] bodyCopy = null;
    if (body != null) {
      bodyCopy = new byte[body.length];
      System.arraycopy(body, 0, bodyCopy, 0, bodyCopy.length);
    }
    return bodyCopy;
  }

  public final void setBody(byte[] newBody)
  {
    body = null;
    if (newBody != null) {
      body = new byte[newBody.length];
      System.arraycopy(newBody, 0, body, 0, body.length);
    }
  }

  /**
   * Unlike setBody, this keeps the caller's array itself, so later changes to that array show up
   * in the request.
   */
  public HttpRequest(String requestUrl, byte[] requestBody, HttpCommunicator requestCallback)
  {
    url = requestUrl;
    body = requestBody;
    callback = requestCallback;
    method = "GET";
  }
}
