// Stand-in for the WebLogic API.
package weblogic.management.commo;

import weblogic.descriptor.internal.AbstractDescriptorBean;

public class RequiredModelMBeanWrapper implements CommoMBeanInstance {
	public RequiredModelMBeanWrapper(AbstractDescriptorBean bean) {
	}
}
