/*
 * Builds the device-picker catalog for pairing as one flat list in which each category header is
 * followed by the camera models of that category. Each model row can carry a second model in its
 * pair field. DeviceType links to a category only through its category string resource, exposed as
 * labelRes. getCatalog matches that value against CategoryType.labelRes to sort models under their
 * headers. The pair links and the menu selection flags live on the enum constants themselves, so
 * every caller sees the same values.
 */
package com.dorvania.yicamera.bean

import com.dorvania.yicamera.R
import com.dorvania.yicamera.region.RegionConfig

class DeviceAllType {

    /**
     * Each model carries display string and icon resources, a code string and a model name. The
     * category resource is hidden behind labelRes so that a model and its category header compare
     * equal by that one field.
     */
    enum class DeviceType(val nameRes: Int, val iconRes: Int, val code: String, private val categoryRes: Int, val model: String) : CatalogItem {
        DEVICE_H30(R.string.system_name_H30, R.drawable.choose_camera_type_g8, "h30", R.string.pairing_device_catalog_outdoor, "H30"),
        DEVICE_H31(R.string.my_camera_H31, R.drawable.choose_camera_type_h31, "h31", R.string.pairing_device_catalog_outdoor, "H31"),
        DEVICE_H18(R.string.system_name_homeCamera, R.drawable.choose_camera_type_g1, "yunyi.camera.v1", R.string.pairing_device_catalog_indoor, "H18"),
        DEVICE_Y20(R.string.system_name_Y20, R.drawable.choose_camera_type_g6, "yunyi.camera.y20", R.string.pairing_device_catalog_indoor, "Y20"),
        DEVICE_H21(R.string.my_camera_H21, R.drawable.choose_camera_type_g2, "yunyi.camera.htwo1", R.string.pairing_device_catalog_indoor, "H21"),
        DEVICE_Y25(R.string.system_name_Y25, R.drawable.choose_camera_type_y25, "y25", R.string.pairing_device_catalog_indoor, "Y25"),
        DEVICE_Y10(R.string.system_name_Y10, R.drawable.choose_camera_type_g7, "y10", R.string.pairing_device_catalog_indoor, "Y10"),
        DEVICE_H19(R.string.system_name_H19, R.drawable.choose_camera_type_g3, "h19", R.string.pairing_device_catalog_indoor, "H19"),
        DEVICE_H20(R.string.system_name_H20, R.drawable.choose_camera_type_g5, "h20", R.string.pairing_device_catalog_indoor, "H20"),
        DEVICE_Y19(R.string.system_name_Y19, R.drawable.choose_camera_type_g9, "y19", R.string.pairing_device_catalog_indoor, "Y19"),
        DEVICE_Y30(R.string.system_name_Y30, R.drawable.choose_camera_type_y30, "y30", R.string.pairing_device_catalog_indoor, "Y30"),
        DEVICE_H307(R.string.my_camera_H307, R.drawable.choose_camera_type_h307, "h307", R.string.pairing_device_catalog_indoor, "H307"),
        DEVICE_R30GB(R.string.system_name_R30GB, R.drawable.choose_camera_type_r30gb, "r30gb", R.string.pairing_device_catalog_indoor, "R30GB"),
        DEVICE_H50GA(R.string.system_name_h50ga, R.drawable.choose_camera_type_h50ga, "h50ga", R.string.pairing_device_catalog_indoor, "H50GA"),
        DEVICE_R40GA(R.string.system_name_R40GA, R.drawable.choose_camera_type_r40ga, "r40ga", R.string.pairing_device_catalog_outdoor, "R40ga"),
        DEVICE_Y29GA(R.string.system_name_y29ga, R.drawable.choose_camera_type_y29ga, "y29ga", R.string.pairing_device_catalog_indoor, "Y29GA"),;

        override val labelRes: Int
            get() = categoryRes

        /**
         * Set only by getCatalog. Because it sits on the enum constant, the value is shared by
         * every caller and stays from one call to the next.
         */
        var pair: DeviceType? = null
    }

    /**
     * These entries become the header rows of the catalog. A device belongs under a header when
     * its labelRes holds the same string resource.
     */
    enum class CategoryType(override val labelRes: Int) : CatalogItem {
        DEVICE_OUTDOOR_CAMERA(R.string.pairing_device_catalog_outdoor),
        DEVICE_INDOOR_CAMERA(R.string.pairing_device_catalog_indoor),
    }

    /**
     * isSelected lives on the constant, so a selection made in one list returned by
     * getCategoryMenus shows in every other list.
     */
    enum class CategoryMenu(val labelRes: Int, val type: CategoryType) {
        DEVICE_OUTDOOR_CAMERA(R.string.pairing_device_catalog_outdoor, CategoryType.DEVICE_OUTDOOR_CAMERA),
        DEVICE_INDOOR_CAMERA(R.string.pairing_device_catalog_indoor, CategoryType.DEVICE_INDOOR_CAMERA);

        var isSelected: Boolean = false
    }

    interface CatalogItem {
        val labelRes: Int
    }

    companion object {
        /**
         * Outdoor models are H30, H31 and R40GA, giving the rows header, H30 (paired with H31),
         * R40GA. Indoor has 13 models in China, giving 7 rows with Y29GA last and unpaired.
         * Outside China Y10 is dropped, leaving 12 models and 6 rows.
         */
        fun getCatalog(): ArrayList<CatalogItem> {
            val catalog = ArrayList<CatalogItem>()
            // Copy of all models; Y10 is dropped here outside China (as the camera-type list does),
            // so it never reaches the catalog.
            val remainingDevices = ArrayList(DeviceType.values().toList())
            if (!RegionConfig.isChinaCountry()) {
                remainingDevices.remove(DeviceType.DEVICE_Y10)
            }

            // Headers and models both follow enum declaration order, so the outdoor section always
            // comes first.
            for (category in CategoryType.values()) {
                catalog.add(category)

                // every second device of the category is attached as the pair of the one before it
                remainingDevices.filter { it.labelRes == category.labelRes }.apply {
                    // Only even indices get a row; the odd-index model rides along as the pair of
                    // the row before it.
                    for (i in this.indices step 2) {
                        val item = this[i]
                        if (i + 1 < this.size) {
                            item.pair = this[i + 1]
                        }
                        catalog.add(item)
                    }
                }
            }
            return catalog
        }

        /**
         * Each call builds a new list, but it holds the same enum constants and so their
         * isSelected state.
         */
        fun getCategoryMenus(): ArrayList<CategoryMenu> {
            return ArrayList(CategoryMenu.values().toList())
        }
    }
}
