package nativelibs;

import com.xml.libxml2.LibXml2Jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native libxml2 HTML probing, which cannot be had here. A Robolectric shadow
 * (registered in robolectric.properties) doing a lenient, case-insensitive scan of the page in
 * plain Java: an element exists when its start tag does; an element "with value" when one such
 * element's text (inner tags dropped, blanks trimmed) equals the value.
 */
@Implements(LibXml2Jni.class)
public class ShadowLibXml2Jni {

    @Implementation
    protected static boolean getIsHtmlNodeExists(String xml, String nodeName) {
        return xml != null && startTag(nodeName).matcher(xml).find();
    }

    @Implementation
    protected static boolean getIsHtmlNodeWithValueExists(String xml, String nodeName, String nodeValue) {
        if (xml == null || nodeValue == null)
            return false;
        String name = Pattern.quote(nodeName);
        Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>(.*?)</" + name + "\\s*>",
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(xml);
        while (m.find()) {
            if (m.group(1).replaceAll("<[^>]*>", "").trim().equals(nodeValue.trim()))
                return true;
        }
        return false;
    }

    private static Pattern startTag(String nodeName) {
        return Pattern.compile("<" + Pattern.quote(nodeName) + "(?:[\\s/>])", Pattern.CASE_INSENSITIVE);
    }
}
