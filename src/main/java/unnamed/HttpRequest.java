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
   * Returns a copy, so callers cannot change the stored body. A null body stays null.
   */
  public final byte[] getBody() {
    byte[] abyte0 = null;
    if (body != null) {
      abyte0 = new byte[body.length];
      System.arraycopy(body, 0, abyte0, 0, abyte0.length);
    }
    return abyte0;
  }

  public final void setBody(byte[] abyte0)
  {
    body = null;
    if (abyte0 != null) {
      body = new byte[abyte0.length];
      System.arraycopy(abyte0, 0, body, 0, body.length);
    }
  }

  /**
   * Unlike setBody, the constructor keeps the caller's array without copying it.
   */
  public HttpRequest(String s, byte[] abyte0, HttpCommunicator callback1)
  {
    url = s;
    body = abyte0;
    callback = callback1;
    method = "GET";
  }
}
