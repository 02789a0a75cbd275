// Stand-in for the Kingdee platform's kd.sdk.plugin.Plugin: the marker interface of SDK plug-ins.
package kd.sdk.plugin;

public interface Plugin {
}
