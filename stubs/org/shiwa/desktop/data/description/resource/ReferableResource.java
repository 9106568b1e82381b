// Stand-in for the bundle library: written from this project's callers.
package org.shiwa.desktop.data.description.resource;

public class ReferableResource {
    public enum ResourceType { INPORT, OUTPORT }

    private final String id, title, dataType;
    private final ResourceType resourceType;

    public ReferableResource(String id, String title, String dataType, ResourceType resourceType) {
        this.id = id;
        this.title = title;
        this.dataType = dataType;
        this.resourceType = resourceType;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getDataType() { return dataType; }
    public ResourceType getResourceType() { return resourceType; }
}
