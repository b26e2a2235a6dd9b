/*
 * Serializable holder of a name, an age and a year-keyed LinkedHashMap of PreviewModel rows kept
 * in insertion order; the getter returns the live map for callers to fill.
 */
package norvorix;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class IdeaMixModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private int age;
	private String name;
	private LinkedHashMap<Integer, PreviewModel> linkedMap = new LinkedHashMap<Integer, PreviewModel>();

	public IdeaMixModel(String name, int age) {
		this.name = name;
		this.age = age;
	}

	public LinkedHashMap<Integer, PreviewModel> getLinkedMap() {
		return linkedMap;
	}

	public int getAge() {
		return age;
	}

	public String getName() {
		return name;
	}
}
