/*
 * Runs the shared plugin manager dialog cases against this part's PluginManagerBox.
 */
package swingtest;

public class PluginManagerBoxIT extends PluginManagerBoxCases {
}
