package com.tapdaq.sdk.queues;

import android.content.Context;

import com.tapdaq.sdk.CreativeType;
import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.ads.Ad;
import com.tapdaq.sdk.ads.AdSettings;
import com.tapdaq.sdk.analytics.TDStatsManager;
import com.tapdaq.sdk.helpers.TLog;
import com.tapdaq.sdk.storage.Storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one AdQueue per creative type and one AdTagQueue per type-and-tag key, both in concurrent
 * maps.
 */
public final class TDQueueManager{

    private final QueueSyncer queueSyncer;

    //Queues by creative type
    private Map<CreativeType, AdQueue> queuesByType;
    //A map of all the placement tag adQueues
    private Map<String, AdTagQueue> queuesByTag;

    public TDQueueManager(String advertServerUrl, String tapdaqClientId){
        queuesByType = new ConcurrentHashMap<>();
        queuesByTag = new ConcurrentHashMap<>();

        queueSyncer = new QueueSyncer(advertServerUrl, tapdaqClientId);
    }
    
    /**
     * Each entry is "type:queueId", and an entry without a colon throws
     * ArrayIndexOutOfBoundsException. When a type repeats, one queue is kept and the last id wins.
     */
    private Map<CreativeType, AdQueue> parseQueueIds(String[] queueIds){
        Map<CreativeType, AdQueue> parsedQueueIds = new HashMap<>();

        for (String creativeTypeAndQueueId : queueIds){

            String[] split = creativeTypeAndQueueId.split(":");

            CreativeType type = CreativeType.toEnum(split[0]);
            String queueId = split[1];

            if(!parsedQueueIds.containsKey(type)){
                AdQueue Queue = new AdQueue(type);
                parsedQueueIds.put(type, Queue);
            }
            TLog.info("Stored queue id for " + type + " : " + queueId);
            parsedQueueIds.get(type).setQueueId(queueId);

        }

        return parsedQueueIds;
    }

    /**
     * An ad with several tags goes into several queues. Keys join the enum name and the tag, so
     * tag "menu" gives "<NAME>-menu". Queues for keys not seen in this call are kept.
     */
    void distributeToTagQueues(Context context, TapdaqConfig config, TDStatsManager statsManager, List<Ad> adsOfType, CreativeType creativeType, AdSettings adSettings) {
        Map<String, List<Ad>> adTagMap = new HashMap<>();

        List<Ad> adList;
        String compoundKey;

        for (Ad a : adsOfType) {

            //go through all the tags for an ad
            for (String tag : a.getPlacementTags()) {

                //use the tag and the type for the key
                compoundKey = String.format("%s-%s", creativeType.name(), tag);

                //if there is already an adList attached to that key, add the ad to the list
                if (adTagMap.containsKey(compoundKey)) {
                    adTagMap.get(compoundKey).add(a);
                }
                //if we dont yet have that key, add it, and attach a new adList with the ad in it.
                else {
                    adList = new ArrayList<>();
                    adList.add(a);
                    adTagMap.put(compoundKey, adList);
                }
            }
        }

        //once all of the ads have been sorted by type and tag, we want to construct all of the adTagQueues
        for (String tag : adTagMap.keySet()){

            //new instance of the queue
            AdTagQueue adTagQueue = new AdTagQueue(creativeType, tag);

            //load up the queue for the tag with its ads
            adTagQueue.load(context, config, adTagMap.get(tag), statsManager, adSettings);

            //put the queue into the queuesByTag map so they can be refered to when a particular tag is requested.
            queuesByTag.put(tag, adTagQueue);

        }

    }

    public AdQueue getQueue(CreativeType creativeType){
        return queuesByType.get(creativeType);
    }

    /**
     * The argument must be the compound key built in distributeToTagQueues; a bare placement tag
     * finds nothing.
     */
    public AdQueue getQueueWithTags(String placementTag){
        return queuesByTag.get(placementTag);
    }

    /**
     * Queues stored from an earlier run are registered and each one is synced. After that,
     * syncQueues runs over the whole map whether or not anything was stored.
     */
    public void initiateQueues(Context context, TapdaqConfig config, TDStatsManager statsManager, AdSettings adSettings){
        Map<CreativeType, AdQueue> storedQueueIds = loadQueueIdsFromSharedPreferences(context);
        

        if(storedQueueIds != null && !storedQueueIds.isEmpty()){
            TLog.info("Adding and fetching queues from shared preferences");

            queuesByType.putAll(storedQueueIds);

            for(AdQueue q: queuesByType.values()){
                queueSyncer.syncQueue(context, config, statsManager, this, q, adSettings);
            }

        }
        else
        {
            TLog.info("No queue ids stored.");
        }

        TLog.info("Fetching queueids and updating queues if needed.");

        //Then fetch the queue ids and update the queues
        queueSyncer.syncQueues(context, statsManager, this, queuesByType, config, adSettings);
    }

    /**
     * Reads "queueIds" as "type:id" entries separated by ';'. Returns null when the value is
     * missing or empty.
     */
    public Map<CreativeType, AdQueue> loadQueueIdsFromSharedPreferences(Context context){
        Storage storage = new Storage(context);

        String queueIdString = storage.getString("queueIds");

        if(queueIdString == null || queueIdString.isEmpty())
            return null;
        else {

            String[] queueIdStringArray = queueIdString.split(";");

            return parseQueueIds(queueIdStringArray);
        }
    }
}
