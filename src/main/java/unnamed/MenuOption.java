/*
 * Holds a menu entry's id, the only thing it carries.
 */
package unnamed;

public class MenuOption {
    public int id;
}
