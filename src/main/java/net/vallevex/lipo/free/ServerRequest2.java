package net.vallevex.lipo.free;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * A server request with its parameters
 * 
 *
 */
public final class ServerRequest2 {

  private MapsActivity activity;

  protected String type;

  public boolean unlimited;

  public String tag;

  /** request parameters */
  public List params;

  /**
   * Constructor
   */
  public ServerRequest2(MapsActivity p, String type, boolean unl) {
    activity = p;
    tag = null;
    params = new ArrayList(2);
    // Every request starts with cmd set to its type.
    addParam("cmd", type);

    this.unlimited = unl;
    // Update requests add nolimit=1 only when loadAll is set. The unlimited field is kept
    // separately and is not used for that.
    if (type.equals("update") && ValleVexActivity.instance.loadAll) {
      addParam("nolimit", "1");
    }
  }

  /**
   * The Double and Integer overloads call toString, so a null value throws a NullPointerException.
   */
  public final void addParam(String k, Double v) {
    params.add(new BasicNameValuePair(k, v.toString()));
  }

  public final void addParam(String k, Integer v) {
    params.add(new BasicNameValuePair(k, v.toString()));
  }

  public final void addParam(String k, String v) {
    params.add(new BasicNameValuePair(k, v));
  }
}
