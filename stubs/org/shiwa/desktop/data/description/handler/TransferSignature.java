// Stand-in for the bundle library: written from this project's callers.
package org.shiwa.desktop.data.description.handler;

import java.util.ArrayList;
import java.util.List;

public class TransferSignature {
    public enum ValueType { INLINE_STRING }

    public static class Port {
        private final String name, type, value;
        private final ValueType valueType;

        Port(String name, String type, String value, ValueType valueType) {
            this.name = name;
            this.type = type;
            this.value = value;
            this.valueType = valueType;
        }
        public String getName() { return name; }
        public String getType() { return type; }
        public String getValue() { return value; }
        public ValueType getValueType() { return valueType; }
    }

    private String name;
    private final List<Port> inputs = new ArrayList<Port>();
    private final List<Port> outputs = new ArrayList<Port>();

    public TransferSignature() {
    }

    public TransferSignature(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public List<Port> getInputs() { return inputs; }
    public List<Port> getOutputs() { return outputs; }

    public void addInput(String name, String type) {
        inputs.add(new Port(name, type, null, null));
    }

    public void addInput(String name, String type, String description, String value, ValueType valueType) {
        inputs.add(new Port(name, type, value, valueType));
    }

    public void addOutput(String name, String type) {
        outputs.add(new Port(name, type, null, null));
    }
}
