package com.almedex.fadskit.sdk.analytics.db

import com.almedex.fadskit.analytics.AnalyticsDataModel
import java.util.Date

internal object AnalyticsRecordMapper {

    /**
     * The entity id fills both recid and id, so the model carries it twice.
     */
    @JvmStatic
    internal fun toModel(model: AnalyticsEntity) = AnalyticsDataModel(
        recid = model.id,
        count = model.count,
        sum = model.sum,
        date = model.date,
        id = model.id,
        network = model.network,
        oid = model.oid,
        waterfall = model.waterfall,
        type = model.type,
        sendStatus = model.sendStatus,
        appVer = model.appVer,
        revenue = model.revenue
    )

    /**
     * Only recid becomes the entity id, and the model's id field is not read. A model whose two
     * ids differ loses id here.
     */
    @JvmStatic
    internal fun toEntity(model: AnalyticsDataModel) = AnalyticsEntity(
        id = model.recid,
        count = model.count,
        sum = model.sum,
        date = model.date,
        network = model.network,
        oid = model.oid,
        waterfall = model.waterfall,
        type = model.type,
        sendStatus = model.sendStatus,
        appVer = model.appVer,
        revenue = model.revenue
    )

    /**
     * No id is passed, so the entity constructor's default id is used. The caller's parameter
     * names are mapped onto the entity fields.
     */
    @JvmStatic
    internal fun createEntity(
        waterfall: String,
        eventType: String,
        cost: Double,
        date: Date,
        status: Int,
        accountId: Int,
        eventCount: Int,
        network: String,
        appVer: String,
        revenue: String
    ): AnalyticsEntity {
        return AnalyticsEntity(
            waterfall = waterfall,
            type = eventType,
            network = network,
            sum = cost,
            date = date,
            sendStatus = status,
            oid = accountId,
            count = eventCount,
            appVer = appVer,
            revenue = revenue
        )
    }
}
