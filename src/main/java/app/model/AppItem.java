/*
 * Holds a name to show and the package id used to open that app's store page.
 */
package app.model;

/** Another app shown in the "more apps" list. */
public class AppItem {
    public String name;
    public String packageName;

    public AppItem(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }
}
