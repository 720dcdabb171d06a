/*
 * Assigns each Chinese province-level full name to one of five regional labels, then answers which
 * provinces share a region with the first segment of a hyphen-separated address. Both maps are
 * static and are filled once in the static initializer: first the forward map, then the reverse
 * map built from it. getRegionProvinces reads both maps and never writes to them.
 */
package com.example.tjhd.enterprise;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegionHelper {
    /**
     * Keys must match exactly, including the 省/市/自治区 suffix, so a short form such as "四川" finds
     * nothing.
     */
    private static final Map<String, String> regionHash = new HashMap<>();
    /**
     * Filled only from regionHash, so each province appears in exactly one list; list order
     * follows HashMap iteration order, not the order of the put calls.
     */
    private static final Map<String, List<String>> regionProvinceMap = new HashMap<>();

    static {
        // 华西地区
        regionHash.put("重庆市", "华西");
        regionHash.put("山西省", "华西");
        regionHash.put("四川省", "华西");
        regionHash.put("贵州省", "华西");
        regionHash.put("云南省", "华西");
        regionHash.put("西藏自治区", "华西");
        regionHash.put("陕西省", "华西");
        regionHash.put("甘肃省", "华西");
        regionHash.put("青海省", "华西");
        regionHash.put("宁夏回族自治区", "华西");
        regionHash.put("新疆维吾尔自治区", "华西");

        // 华南地区
        regionHash.put("广东省", "华南");
        regionHash.put("广西壮族自治区", "华南");
        regionHash.put("海南省", "华南");
        regionHash.put("香港特别行政区", "华南");
        regionHash.put("澳门特别行政区", "华南");

        // 华北地区
        regionHash.put("北京市", "华北");
        regionHash.put("天津市", "华北");
        regionHash.put("河北省", "华北");
        regionHash.put("内蒙古自治区", "华北");
        regionHash.put("辽宁省", "华北");
        regionHash.put("吉林省", "华北");
        regionHash.put("黑龙江省", "华北");

        // 华中地区
        regionHash.put("安徽省", "华中");
        regionHash.put("江西省", "华中");
        regionHash.put("山东省", "华中");
        regionHash.put("河南省", "华中");
        regionHash.put("湖北省", "华中");
        regionHash.put("湖南省", "华中");

        // 华东地区
        regionHash.put("上海市", "华东");
        regionHash.put("江苏省", "华东");
        regionHash.put("浙江省", "华东");
        regionHash.put("福建省", "华东");
        regionHash.put("台湾省", "华东");

        // 初始化反向映射：根据地区获取所有省份
        for (Map.Entry<String, String> entry : regionHash.entrySet()) {
            String province = entry.getKey();
            String region = entry.getValue();

            // computeIfAbsent creates the list the first time a region label is seen; later
            // provinces of that region append to the same list.
            regionProvinceMap.computeIfAbsent(region, k -> new ArrayList<>()).add(province);
        }
    }

    /**
     * 取以"-"分隔的地址中的第一段作为省份，返回该省份所在大区的所有省份
     * @param provinces 以"-"分隔的地址，第一段为省份
     * @return 同一大区的省份列表，未找到时为空列表
     */
    public static List<String> getRegionProvinces(String provinces) {
        // Null or empty input returns an immutable empty list before any split is attempted.
        if (provinces == null || provinces.isEmpty()) {
            return Collections.emptyList();
        }
        // With limit -1 the split always yields at least one element, so lines[0] is safe; e.g.
        // "四川省-成都市-武侯区" gives "四川省".
        String[] lines = provinces.split("-", -1);
        String targetRegion = lines[0];
        // The value read here is the region label, not a province; "四川省" yields "华西", which then
        // maps to its 11 provinces.
        String province = regionHash.get(targetRegion);
        // An unknown first segment returns an empty list; a known one returns the shared list
        // stored in regionProvinceMap, so a caller that changes it changes what later calls see.
        if (province == null) return Collections.emptyList();
        return regionProvinceMap.getOrDefault(province, Collections.emptyList());
    }
}
