/*
 * Declares an empty class with no fields or methods.
 */
package tai.mengzhu.circle.data;

public class PlaceholderHolder {
}
