/*
 * Marker interface that adds no members to the interface it extends.
 */
package app.injection;

public interface Provider extends C5.a_2 {}
