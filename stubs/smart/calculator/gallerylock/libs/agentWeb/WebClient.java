// Stand-in for AgentWeb's WebViewClient (not served): the platform client that the app subclasses.
package smart.calculator.gallerylock.libs.agentWeb;

public class WebClient extends android.webkit.WebViewClient {
}
