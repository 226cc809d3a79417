package ixmetec.chronicbrowser.version

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import java.io.File
import java.util.Arrays
import ixmetec.chronicbrowser.AppProperties
import ixmetec.chronicbrowser.historydate.HistoryState
import ixmetec.chronicbrowser.model.Event
import ixmetec.chronicbrowser.model.HistoryEntity
import ixmetec.chronicbrowser.model.Phase

/**
 * Static view of the running app type. Creating an instance sets the shared appType, and every
 * check below reads it.
 */
class VersionService {

    companion object {

        /**
         * min year that wil be displayed in demo modes
         */
        const val  MIN_DEMO_RANGE = 1600

        /**
         * MAX year that wil be displayed in demo modes
         */
        const val MAX_DEMO_RANGE = 1800

        /**
         * the app types that are demo versions
         */
        private val demoAppTypes = Arrays.asList(AppType.TIMELINE_DEMO, AppType.MAP_DEMO, AppType.TIMELINE_DEMO_TEST, AppType.MAP_DEMO_TEST)

        /**
         * the app types that are testversions
         */
        private val testTypes = Arrays.asList(AppType.TIMELINE_DEMO_TEST, AppType.MAP_DEMO_TEST, AppType.TIMELINE_TEST, AppType.MAP_TEST, AppType.WW2_TEST)


        // the app types for WW II
        private val ww2Types = Arrays.asList(AppType.WW2_TEST, AppType.WW2)

        /** the app types for map */
        private val mapTypes= listOf(AppType.MAP_TEST, AppType.MAP, AppType.MAP_DEMO_TEST, AppType.MAP_DEMO)

        /**
         * the app types for timeline
         */
        private val timelineTypes= listOf(AppType.TIMELINE_TEST, AppType.TIMELINE, AppType.TIMELINE_DEMO_TEST, AppType.TIMELINE_DEMO)

        /**
         * app Type possible for download oxf online content
         */
        private val onlineContentPossibleTypes = concatenate(mapTypes, timelineTypes)

        /**
         * current used appType.
         */
        @JvmStatic
        lateinit var appType: AppType

        /**
         * app type is a demo version
         *
         * @return true == demo version
         */
        @JvmStatic
        val isDemoVersion: Boolean
        get() = demoAppTypes.contains(appType)

        /**
         * currentversion is WWII
         *
         * @return true == WWII version
         */
        @JvmStatic
        val isWWII: Boolean
            get() {
                return ww2Types.contains(appType)
            }

        /**
         * currentversion is Altlas
         *
         * @return true == atlas version
         */
        @JvmStatic
        val isAtlas: Boolean
            get() {
                return mapTypes.contains(appType)
            }

        /**
         * currentversion is the timeline version
         *
         * @return true == time line version
         */
        @JvmStatic
        val isTimeline: Boolean
            get() {
                return timelineTypes.contains(appType)
            }

        /**
         * possibel to donawload online content
         *
         * @return true == online content possible
         */
        @JvmStatic
        fun isOnlinePossibleType(): Boolean {
            // Built from the map and timeline lists only, so WW2 builds never qualify.
            return onlineContentPossibleTypes.contains(appType)
        }

        /**
         * app is atlas or WWII
         *
         * @return true == has maps
         */
        @JvmStatic
        fun hasMap(): Boolean {
            // WW2 types are not in mapTypes, so they need their own check here.
            return isAtlas || isWWII
        }


        /**
         * the content is no yet or not more in deta range
         *
         * @return true == out of demo range
         */
        @JvmStatic
        val isoutOfDemoContent: Boolean
        get() {
            // False for every non-demo build regardless of year. For demo builds it follows the
            // year currently selected in HistoryState.
            return  isDemoVersion && ! isInDemoRange
        }

        /**
         * calculates the test type
         *
         * @return app type for corresponding production type
         */
        @JvmStatic
        val testVersionAppType: AppType
            get() {
                // Maps each type, production or test, to its test counterpart, so a test type maps
                // to itself. The when has no else, so each new AppType value needs a branch here
                // and in productionVersionAppType.
                return when (appType) {
                    AppType.TIMELINE, AppType.TIMELINE_TEST -> {
                        AppType.TIMELINE_TEST
                    }
                    AppType.TIMELINE_DEMO, AppType.TIMELINE_DEMO_TEST -> {
                        AppType.TIMELINE_DEMO_TEST
                    }
                    AppType.MAP, AppType.MAP_TEST -> {
                        AppType.MAP_TEST
                    }
                    AppType.MAP_DEMO, AppType.MAP_DEMO_TEST -> {
                        AppType.MAP_DEMO_TEST
                    }
                    AppType.WW2, AppType.WW2_TEST -> {
                        AppType.WW2_TEST
                    }
                }    }

        /**
         * calculates the production type
         *
         * @return app type for corresponding test type
         */
        @JvmStatic
        val productionVersionAppType: AppType
        get() {
            // Strips the test variant, e.g. MAP_DEMO_TEST gives MAP_DEMO; production types map to
            // themselves.
            return when (appType) {
                AppType.TIMELINE, AppType.TIMELINE_TEST -> {
                    AppType.TIMELINE
                }
                AppType.TIMELINE_DEMO, AppType.TIMELINE_DEMO_TEST -> {
                    AppType.TIMELINE_DEMO
                }
                AppType.MAP, AppType.MAP_TEST -> {
                    AppType.MAP
                }
                AppType.MAP_DEMO, AppType.MAP_DEMO_TEST -> {
                    AppType.MAP_DEMO
                }
                AppType.WW2, AppType.WW2_TEST -> {
                    AppType.WW2
                }
            }
        }

        // whether a test version is active
        @JvmStatic
        fun isTestVersion ():Boolean{
            return testTypes.contains(appType);
        }

        /**
         * the actual selct year is in demo rage
         *
         * @return true == year is in demo range
         */
        @JvmStatic
        val isInDemoRange: Boolean
        get() {
            return isYearInDemoRange(HistoryState.getYear())
        }

        /**
         * if a history entity is in dmp range
         *
         * @param historyEntity iventity to check
         */
        @JvmStatic
        fun isInDemoRange(historyEntity: HistoryEntity?): Boolean {
            // A null entity counts as outside the range.
            if  (historyEntity == null )
                return false
            if  (historyEntity is Event ){
                return isYearInDemoRange(historyEntity.eventDate.year)
            }
            else if  (historyEntity is Phase ){

                // A phase qualifies if either end year is in range or it spans the whole range.
                // For example, 1500–1900 qualifies and 1500–1599 does not; a phase lying wholly
                // inside is caught by the end checks.
                val from = historyEntity.dateFrom.year
                val to = historyEntity.dateTo.year
                return ( isYearInDemoRange(from)  || isYearInDemoRange(to) || (from < MIN_DEMO_RANGE && to > MAX_DEMO_RANGE))
            }else if  (historyEntity.date != null ){
                return isYearInDemoRange(historyEntity.date.year)
            }
            // An entity that is neither Event nor Phase and has no date is always treated as in
            // range.
            return true
        }

        /**
         * if a  year  in demo range
         *
         * @return true == year is in demo range
         */
        @JvmStatic
        fun isYearInDemoRange(year: Int): Boolean {
            // Inclusive at both ends: 1600 and 1800 are in range.
            return year in MIN_DEMO_RANGE..MAX_DEMO_RANGE
        }

        /**
         * if the version file exists
         *
         * @param appprop global data
         * @return true == version file found
         */
        @JvmStatic
        fun doesVersionFileExist(appprop: AppProperties): Boolean {
            // The two parts are joined by plain concatenation, so historyBrowserPath must already
            // end with a separator.
            val currentVersionNumberFile = File(appprop.historyBrowserPath + appprop.versionenFile)
            return currentVersionNumberFile.exists()
        }

        /**
         * list helper function
         *
         * @param lists the lists to concatenate
         * @param <T> the list contenttype
         */
        fun <T> concatenate(vararg lists: List<T>): List<T> {
            // Returns a new list in argument order and keeps duplicates; the inputs are left
            // unchanged.
            val res: MutableList<T> = ArrayList<T>()
            for (list in lists) {
                res.addAll(list)
            }
            return res
        }
    }


    /**
     * Constructor initilaisize the apType.
     */
    init {
        // Overwrites the shared appType every time an instance is created. Until then, any check
        // that reads appType throws, because it is lateinit.
        appType = AppType.fromBuildId("demo")
    }

    fun getVersionCode(context: Context): Int {
        try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            return info.versionCode
        } catch (nnfe: PackageManager.NameNotFoundException) {
            Log.e("getVersionCode", nnfe.stackTrace.toString())
        }
        // Reached only when the package name is not found; 0 then stands for an unknown version
        // code.
        return 0
    }

}
