/*
 * Three exclusive states: nothing, a descriptor only, or separate renditions.
 */
package unnamed;

public enum RenditionMode {
    Empty,
    DescriptorOnly,
    SeparateRenditions
}
