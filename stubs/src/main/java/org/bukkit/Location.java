// Stands in for the server's API: a place in the world.
package org.bukkit;

public class Location {
}
