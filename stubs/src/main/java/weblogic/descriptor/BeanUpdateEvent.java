// Stand-in for the WebLogic API.
package weblogic.descriptor;

public class BeanUpdateEvent {
	private final DescriptorBean sourceBean;
	private final DescriptorBean proposedBean;

	public BeanUpdateEvent(DescriptorBean sourceBean, DescriptorBean proposedBean) {
		this.sourceBean = sourceBean;
		this.proposedBean = proposedBean;
	}

	public DescriptorBean getSourceBean() {
		return sourceBean;
	}

	public DescriptorBean getProposedBean() {
		return proposedBean;
	}

	public static class PropertyUpdate {
		private final String propertyName;
		private final int updateType;
		private final boolean unsetUpdate;
		private final boolean derivedUpdate;

		public PropertyUpdate(String propertyName, int updateType, boolean unsetUpdate, boolean derivedUpdate) {
			this.propertyName = propertyName;
			this.updateType = updateType;
			this.unsetUpdate = unsetUpdate;
			this.derivedUpdate = derivedUpdate;
		}

		public String getPropertyName() {
			return propertyName;
		}

		public int getUpdateType() {
			return updateType;
		}

		public boolean isDerivedUpdate() {
			return derivedUpdate;
		}

		public boolean isUnsetUpdate() {
			return unsetUpdate;
		}
	}
}
