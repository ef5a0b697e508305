package com.almedex.fadskit.sdk.analytics.db

import com.almedex.fadskit.analytics.AnalyticsDataModel
import java.util.Date

internal object AnalyticsRecordMapper {

    /**
     * The entity id fills both idRecord and id, so the model carries it twice.
     */
    @JvmStatic
    internal fun toModel(model: AnalyticsEntity) = AnalyticsDataModel(
        idRecord = model.id,
        count = model.count,
        sum = model.sum,
        date = model.date,
        id = model.id,
        network = model.network,
        oid = model.oid,
        waterfall = model.wf,
        type = model.type,
        sendStatus = model.sendStatus,
        appVer = model.appVer,
        revenue = model.revenue
    )

    /**
     * Only idRecord becomes the entity id, and the model's id field is not read. A model whose two
     * ids differ loses id here.
     */
    @JvmStatic
    internal fun toEntity(model: AnalyticsDataModel) = AnalyticsEntity(
        id = model.idRecord,
        count = model.count,
        sum = model.sum,
        date = model.date,
        network = model.network,
        oid = model.oid,
        wf = model.waterfall,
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
            wf = waterfall,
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
