// Stand-in for the WebLogic API.
package weblogic.descriptor.internal;

import java.util.BitSet;
import weblogic.descriptor.Descriptor;
import weblogic.descriptor.DescriptorBean;

public abstract class AbstractDescriptorBean implements DescriptorBean {
	private final BitSet setProperties = new BitSet();
	private transient Descriptor descriptor;
	private transient AbstractDescriptorBeanHelper helper;
	private boolean transientBean;

	public AbstractDescriptorBean() {
	}

	/**
	 * Parent and initChoice are ignored in this stub, unlike WebLogic, which links the new bean
	 * under its parent bean.
	 */
	public AbstractDescriptorBean(DescriptorBean parent, int initChoice) {
	}

	public Descriptor getDescriptor() {
		return descriptor;
	}

	public void _initializeRootBean(Descriptor descriptor) {
		this.descriptor = descriptor;
	}

	public void _setTransient(boolean transientBean) {
		this.transientBean = transientBean;
	}

	public boolean _isSet(int propIndex) {
		return setProperties.get(propIndex);
	}

	protected void _postSet(int propIndex, Object oldValue, Object newValue) {
		_markSet(propIndex, true);
	}

	protected void _markSet(int propIndex, boolean set) {
		setProperties.set(propIndex, set);
	}

	protected void _conditionalUnset(boolean unset, int propIndex) {
		if (unset) {
			_unSet(propIndex);
		}
	}

	protected void _unSet(int propIndex) {
		_markSet(propIndex, false);
	}

	public boolean _isAnythingSet() {
		return !setProperties.isEmpty();
	}

	public Object _getKey() {
		return null;
	}

	public void _validate() throws IllegalArgumentException {
	}

	public AbstractDescriptorBeanHelper _getHelper() {
		if (helper == null) {
			helper = _createHelper();
		}
		return helper;
	}

	protected AbstractDescriptorBeanHelper _createHelper() {
		return new AbstractDescriptorBeanHelper(this);
	}
}
