/*
 * Serves as the mod entry point that NeoForge constructs. The constructor hooks the item, block,
 * loot, creative-tab and network registrations onto the mod event bus and registers the common
 * config spec. On the physical client only, it adds the client hooks and a config screen for the
 * mod list, then loads item prices from disk.
 */
package cn.ixvemex.collectibles;

import cn.ixvemex.collectibles.client.ClientHooks;
import cn.ixvemex.collectibles.client.ClientModEvents;
import cn.ixvemex.collectibles.client.LootConfigScreen;
import cn.ixvemex.collectibles.network.ModNetwork;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collectibles 模组入口
 */
@Mod(CollectiblesMod.MOD_ID)
public final class CollectiblesMod {

    public static final String MOD_ID = "collectibles";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public CollectiblesMod(IEventBus modBus, ModContainer container) {

        ModItems.ITEMS.register(modBus);
        ModBlocks.BLOCKS.register(modBus);
        ModLoot.LOOT_MODIFIER_CODECS.register(modBus);
        ModLoot.LOOT_CONDITION_TYPES.register(modBus);
        ModItemGroups.TABS.register(modBus);
        ModNetwork.register(modBus);


        container.registerConfig(ModConfig.Type.COMMON, ModConfigs.SPEC);

        // The client-only classes are reached only on the physical client, so a dedicated server
        // never runs them.
        if (FMLEnvironment.dist.isClient()) {
            //客户端专用注册
            ClientHooks.registerClientEvents();
            ClientModEvents.register(modBus);
            //模组列表中的配置界面(NeoForge 的 IConfigScreenFactory)
            container.registerExtensionPoint(
                    IConfigScreenFactory.class,
                    (cont, parent) -> new LootConfigScreen(parent));
        }

        //从磁盘加载物品价格
        ItemValues.loadFromDisk();
    }
}
