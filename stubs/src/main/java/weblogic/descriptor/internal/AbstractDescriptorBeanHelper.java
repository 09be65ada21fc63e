// Stand-in for the WebLogic API.
package weblogic.descriptor.internal;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;
import weblogic.descriptor.BeanUpdateEvent;

public class AbstractDescriptorBeanHelper {
	public AbstractDescriptorBeanHelper(AbstractDescriptorBean bean) {
	}

	public void _ensureNonNullElements(Object[] elements) {
		for (Object element : elements) {
			if (element == null) {
				throw new IllegalArgumentException("Array elements cannot be null");
			}
		}
	}

	public String getPropertyName(int propIndex) {
		return null;
	}

	public int getPropertyIndex(String propName) {
		return -1;
	}

	public Iterator getChildren() {
		return Collections.emptyIterator();
	}

	protected long computeHashValue(CRC32 crc) {
		return 0L;
	}

	protected void computeDiff(AbstractDescriptorBean proposed) {
	}

	protected void computeDiff(String propName, Object currentValue, Object proposedValue, boolean derived) {
	}

	protected void applyPropertyUpdate(BeanUpdateEvent event, BeanUpdateEvent.PropertyUpdate update) {
	}

	protected AbstractDescriptorBean finishCopy(AbstractDescriptorBean initialCopy, boolean includeObsolete, List excludeProps) {
		return initialCopy;
	}

	protected void inferSubTree(Class clazz, Object annotation) {
	}

	protected void inferSubTree(Object child, Class clazz, Object annotation) {
		if (child instanceof AbstractDescriptorBean) {
			((AbstractDescriptorBean) child)._getHelper().inferSubTree(clazz, annotation);
		}
	}
}
