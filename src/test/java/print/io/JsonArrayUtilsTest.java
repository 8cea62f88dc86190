package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonArrayUtilsTest {

    @Test
    public void cartItemListsSurviveJsonAndMissingOnesReadEmpty() throws Exception {
        JSONObject json = new JSONObject();
        json.put("SelectedPhotosNames", JsonArrayUtils.toJsonArray(Arrays.asList("a.jpg", "b.jpg")));
        JSONObject read = new JSONObject(json.toString());

        assertEquals(Arrays.asList("a.jpg", "b.jpg"), JsonArrayUtils.toStringList(read.optJSONArray("SelectedPhotosNames")));
        // A cart saved without the key (older versions) reads as an empty list, never null.
        assertTrue(JsonArrayUtils.toStringList(read.optJSONArray("SelectedPhotosJson")).isEmpty());
        assertEquals(new ArrayList<String>(), JsonArrayUtils.toStringList(null));
    }

    @Test
    public void orderMetaKeepsItsKeyOrder() throws Exception {
        Map<String, String> meta = new LinkedHashMap<String, String>();
        meta.put("TemplateName", "Single");
        meta.put("Color", "#FF0000");
        meta.put("Font", "Arial");

        Map<String, String> read = JsonArrayUtils.jsonToMap(new JSONObject(JsonArrayUtils.mapToJson(meta).toString()));
        assertEquals(new ArrayList<String>(meta.keySet()), new ArrayList<String>(read.keySet()));
        assertEquals("#FF0000", read.get("Color"));
    }
}
