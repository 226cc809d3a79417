/*
 * Builds Site objects from raw field values, resolving symbol and label codes to enums, ranking
 * importance by site type and measuring the label text in pixels. One Paint, sized from the
 * default site text dimension in the init block, is reused for every measurement, so it must exist
 * before createSite runs.
 */
package ixmetec.chronicbrowser.worldmap

import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Rect

import ixmetec.chronicbrowser.R

class SiteCreator(resources: Resources) {
    private var measureSiteTextPaint: Paint? = null

    init {
        initSiteTextMeasure(resources)
    }

    fun createSite(
        sName: String,
        iYearfrom: Int,
        iYearto: Int,
        symbol: String,
        flong: Float,
        flat: Float,
        pointpixel: MapPoint,
        visibility: Float,
        sHistoryName: String,
        labelPos: String,
        wikiId: String
    ): Site {
        val site = Site()

        site.siteName = sName
        site.flat = flat
        site.flong = flong
        site.siteType = SiteType.getSiteType(symbol)
        site.yearFrom = iYearfrom
        site.yearTo = iYearto
        site.visibilityScale = visibility
        site.setMapPoint(pointpixel.x, pointpixel.y)
        site.historycName = sHistoryName


        // An unrecognised or empty code leaves labelPosType null.
        site.labelPosType = LabelPosType.getLabelPosType(labelPos)
        // Measured after historycName is set, so the size reflects the historic name whenever one
        // is given.
        site.textSizePixel = createTextSizePixel(site)
        // Must follow siteType, which it reads.
        site.importance = getImportance(site.siteType)
        site.wikiId = wikiId
        return site


    }



    /**
     * Capital 10; Kz, Castle, Fort, Tomb and Cave 4; City 3; any other or null type 0.
     * Site.compare orders by these values.
     */
    private fun getImportance(siteType: SiteType?): Int {
        return when (siteType) {
            SiteType.Capital -> 10
            SiteType.Kz, SiteType.Castle, SiteType.Fort, SiteType.Tomb, SiteType.Cave -> 4
            SiteType.City -> 3
            else -> 0
        }
    }

    private fun initSiteTextMeasure(resources: Resources) {
        measureSiteTextPaint =
            Paint()

        val textsize: Float = resources.getDimension(R.dimen.site_default_text_size)
        measureSiteTextPaint!!.textSize = textsize
    }

    private fun createTextSizePixel(site: Site): TextSizePixel {
        val bound = Rect()

        val text = site.title
        // Takes the tight bounding box of the title's glyphs at the default text size; its width
        // and height become the TextSizePixel.
        measureSiteTextPaint!!.getTextBounds(text, 0, text.length, bound)
        return TextSizePixel(bound.width(), bound.height())
    }
}
