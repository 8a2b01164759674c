// Stand-in for the crash-reporting service's configuration, which cannot be had here.
package analytics;

public class AnalyticsConfig {
}
