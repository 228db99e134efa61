// Stand-in for the Forge 47 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraftforge.eventbus.api;

public class Event {
}
