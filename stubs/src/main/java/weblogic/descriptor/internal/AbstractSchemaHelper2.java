// Stand-in for the WebLogic API.
package weblogic.descriptor.internal;

public abstract class AbstractSchemaHelper2 {
	public int getPropertyIndex(String elementName) {
		return -1;
	}

	public SchemaHelper getSchemaHelper(int propIndex) {
		return null;
	}

	public String getElementName(int propIndex) {
		return null;
	}

	public boolean isArray(int propIndex) {
		return false;
	}

	public boolean isBean(int propIndex) {
		return false;
	}

	public abstract String getRootElementName();
}
