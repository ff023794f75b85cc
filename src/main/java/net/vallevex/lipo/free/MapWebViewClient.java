package net.vallevex.lipo.free;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class MapWebViewClient extends WebViewClient {

  private MapsActivity activity;

  MapWebViewClient(MapsActivity a) {
      activity = a;
    }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    String url2 = url;
    // Pilot pages open in the external browser with the uuid appended. Any failure there is
    // ignored.
    if (url.contains("modelmap.example/pilot")) {
      try {
        url += "?uuid=" + ValleVexActivity.instance.uuid; // open in browser for pilot page
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
      } catch (Exception e) {
      }
    } else { // just load the detail page in the webView
      // useMap2Script loads map2.php in place of map.php.
      if (ValleVexActivity.instance.useMap2Script) {
        url2 = url.replace("map.php", "map2.php");
      }
      view.loadUrl(url2); // url auf mapboard laden
    }
    // Returning true stops the WebView from loading the original URL itself.
    return true; // we actually handled the URL
  }
}
