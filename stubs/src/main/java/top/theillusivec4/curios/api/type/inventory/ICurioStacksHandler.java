// Stand-in for Curios' ICurioStacksHandler (a class here, an interface in Curios): the stacks of one slot type.
package top.theillusivec4.curios.api.type.inventory;

public class ICurioStacksHandler {
    private final IDynamicStackHandler stacks = new IDynamicStackHandler();

    public IDynamicStackHandler getStacks() { return stacks; }
}
