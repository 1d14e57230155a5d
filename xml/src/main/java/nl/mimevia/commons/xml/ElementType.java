package nl.mimevia.commons.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * POJO ElementType. Just a map of maintaining keys and one or more paths to those keys.
 */
public class ElementType extends HashMap<String, List<String>>
{
	private static final long serialVersionUID = 9104605527982607222L;

	/**
     * 
     * @param key to a certain value that counts as a property of the element, such as 'phone number';
     * not a key in the DOM/xml sense, but more like a key in a database
     * @param path 
     */
    public void addPath(String key, String path)
    {
        // Paths keep insertion order and duplicates are kept; Getter tries them in that order and
        // stops at the first that finds an element.
        List<String> paths = get(key);
        if (paths == null)
            paths = new ArrayList<String>();
        paths.add(path);
        put(key, paths);
    }
}
