// Stand-in for the interstitial ad module: an ad service, not rebuilt.
package unnamed;

public class InterstitialModule {
}
