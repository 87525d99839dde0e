package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the two table streams, main.dat and extra.dat, in exactly the order GameData.loadMain and
 * loadExtra read them. Run: java unnamed.DataWriter [dir] (default src/main/resources).
 */
public final class DataWriter {
    // 魂: name, sell price, text
    static final String SOULS = "剑魂,300,凝聚剑意的魂魄。|火魂,600,火中不灭的魂魄。|雷魂,1000,雷霆所化的魂魄。"
            + "|水魂,1500,深海孕育的魂魄。|天魂,2500,来自九天的魂魄。";
    // 材料, sorted by kind: name, kind, sell price, text
    static final String MATERIALS = "铁砂,0,15,河滩淘出的铁砂。|松木,0,20,千胜岛的老松木。|玄铁,1,60,沉重的黑铁，炼玄铁重剑之用。"
            + "|赤铜,2,40,色泽赤红的铜块。|火石,2,50,敲击即燃的火石。|火麟角,3,120,火麟兽之角，炼火麟剑之用。"
            + "|寒玉,4,80,触手冰凉的玉石。|青岩,4,70,坚硬的青色岩石。|雷纹石,5,200,带雷纹的奇石，炼九霄剑之用。"
            + "|古铜,6,120,冢中出土的古铜。|龟甲,6,140,千年灵龟之甲。|禹王金,7,350,禹王遗下的金块，炼禹王剑之用。"
            + "|龙鳞,8,200,黑龙脱下的鳞片。|潭晶,8,180,深潭底的晶石。|潜龙珠,9,500,潜龙渊底的宝珠，炼镇岳剑之用。"
            + "|影石,10,260,照不出影子的石头。|月华砂,10,300,吸收月华的细砂。|承影砂,11,700,承影山顶的砂，炼破天剑之用。"
            + "|黄金砂,12,350,闪着金光的细砂。|玉髓,12,400,温润如脂的玉髓。|轩辕铜,13,900,轩辕墓中的古铜。";
    // 道具: name, type (0 return, 1-5 heal, 6-14 boosts), power, buy, sell, text
    static final String ITEMS = "回城符,0,0,50,20,立即离开迷宫，返回地图。|金疮药,1,60,30,10,恢复60点生命。"
            + "|止血散,2,150,80,30,恢复150点生命。|回春丹,3,350,200,80,恢复350点生命。|续命丹,4,700,450,180,恢复700点生命。"
            + "|九转丹,5,1500,1000,400,恢复1500点生命。|护身符,6,40,500,200,生命上限+40。|铁布衫,7,120,1800,700,生命上限+120。"
            + "|金钟罩,8,300,5000,2000,生命上限+300。|不老泉,9,600,20000,8000,生命上限+600。|天罡诀,10,40,8000,3000,攻击+40。"
            + "|玄武甲,11,40,8000,3000,防御+40。|剑心诀,12,30,6000,2400,出手威力+30。|千里图,13,0,800,300,迷宫中按右软键可看地图。"
            + "|回天露,14,0,15000,6000,战斗中每回合恢复少许生命。|力士符,10,10,1200,500,攻击+10。|守心符,11,10,1200,500,防御+10。";
    // 剑技: name, attack, repair price per use, target (1 single, 2 all), text
    static final String SKILLS = "刺击,10,5,1,直刺一人。|横扫,6,8,2,横扫全体敌人。|裂石,25,15,1,一剑裂石。"
            + "|流云,15,20,2,剑如流云，遍及全体。|焚炎,50,30,1,烈焰灼烧一人。|火雨,30,40,2,火雨落向全体。"
            + "|惊雷,90,60,1,惊雷劈向一人。|雷暴,55,80,2,雷暴席卷全体。|龙吟,150,100,1,龙吟一击。"
            + "|潜渊,90,130,2,渊底之力吞没全体。|破军,240,160,1,千军莫挡的一剑。|天罚,160,200,2,天降剑雨，遍及全体。";
    // 剑, grade runs as gradeRunSizes lays them out: name, type, buy, sell, attack, defense, skill, uses,
    // skill 2, uses 2, icon, speed, refine level (-1 not forged), sword, material, soul, text.
    // The whole table ascends by type (GameData.rollChest's chest search homes in by type). The
    // first run holds the two starters and every forged sword, type = grade + 1 (the forge page
    // names types 1 to 5); the second run the found and shop swords, types 6 and up, which chests
    // drop by type and forging keeps in the bag (Player.findRecipe).
    static final byte[] SEED = {4, 2, 2, 2, 2, 2, 3, 3, 3, 6};
    static final String SWORDS = "竹剑,1,0,20,6,3,0,3,-1,-1,0,2,-1,-1,-1,-1,青竹削成的练习剑。"
            + "|铁剑,1,0,40,9,5,0,4,-1,-1,1,2,-1,-1,-1,-1,铁匠铺常见的长剑。"
            + "|玄铁重剑,1,0,0,18,11,2,4,1,3,10,5,1,12,2,-1,第一柄关键神兵，重剑无锋。"
            + "|游龙剑,1,0,150,16,12,2,3,3,2,11,7,1,13,1,0,剑走游龙，变化多端。"
            + "|火麟剑,2,0,0,38,23,4,4,3,3,10,7,2,14,5,-1,火麟角炼成，剑身灼热。"
            + "|流光剑,2,0,600,36,24,4,3,5,2,11,9,2,15,3,1,出剑如流光。"
            + "|九霄剑,3,0,0,68,40,6,4,5,3,12,9,3,17,8,-1,引九霄之雷入剑。"
            + "|碧波剑,3,0,1000,64,42,6,3,7,2,11,10,3,19,6,2,剑光如碧波荡漾。"
            + "|禹王剑,4,0,0,104,62,8,4,7,3,12,11,4,20,11,-1,禹王治水时所佩。"
            + "|镇海剑,4,0,1800,100,66,8,3,9,2,10,11,4,22,10,3,可镇四海波涛。"
            + "|镇岳剑,5,0,0,165,98,10,4,9,3,12,13,5,23,14,-1,一剑可镇五岳。"
            + "|破天剑,5,0,0,225,130,10,5,11,3,12,15,5,24,17,-1,第六柄关键神兵，可破苍天。"
            + "|青钢剑,6,200,80,12,7,0,4,1,2,2,3,-1,-1,-1,-1,青钢打造，可炼玄铁重剑。"
            + "|短锋剑,6,0,50,10,6,0,3,1,2,1,4,-1,-1,-1,-1,剑身短小，出手极快。"
            + "|寒铁剑,7,1200,400,26,15,2,4,1,3,3,4,-1,-1,-1,-1,寒铁打造，可炼火麟剑。"
            + "|流云剑,7,0,250,22,13,2,3,3,2,4,6,-1,-1,-1,-1,剑势如流云。"
            + "|秋水剑,7,0,280,24,16,2,4,-1,-1,3,5,-1,-1,-1,-1,剑光如一泓秋水。"
            + "|赤焰剑,8,0,500,46,27,4,4,3,2,5,6,-1,-1,-1,-1,剑身赤红，可炼九霄剑。"
            + "|断岳剑,9,0,450,44,26,4,3,-1,-1,4,5,-1,-1,-1,-1,厚重的阔剑。"
            + "|青冥剑,9,0,480,42,30,2,4,5,2,6,8,-1,-1,-1,-1,剑色青冥，轻灵难测。"
            + "|雷鸣剑,10,0,900,80,45,6,4,5,2,7,8,-1,-1,-1,-1,挥动时隐有雷声，可炼禹王剑。"
            + "|寒江剑,11,0,850,76,48,6,3,-1,-1,6,7,-1,-1,-1,-1,剑气冷若寒江。"
            + "|玄甲剑,11,0,880,72,55,4,4,7,2,5,6,-1,-1,-1,-1,攻守兼备的重剑。"
            + "|龙渊剑,12,0,1500,122,72,8,4,7,2,8,9,-1,-1,-1,-1,渊中龙吟之剑，可炼镇岳剑。"
            + "|影月剑,13,0,1600,126,70,8,4,9,2,9,11,-1,-1,-1,-1,月下无影，可炼破天剑。"
            + "|金鳞剑,14,0,1400,118,76,8,3,-1,-1,8,8,-1,-1,-1,-1,剑鞘饰以金鳞。"
            + "|天河剑,15,0,2500,190,112,10,4,11,2,11,14,-1,-1,-1,-1,剑灵旧物，剑光如天河倒泻。"
            + "|昆吾剑,16,0,1450,120,74,6,4,9,2,7,9,-1,-1,-1,-1,昆吾山铁所铸。"
            + "|太初剑,17,0,0,300,180,10,6,11,4,12,20,-1,-1,-1,-1,上古剑神之剑，斩魔君于九幽。";
    // 敌人: name, HP, attack, defense, speed, level, experience, gold. Seven mazes of three, then
    // per sect disciple and master (少林 has a second master, 桃花岛 no disciple), the prologue last.
    static final String ENEMIES = "水贼,24,6,5,9,1,8,16|海盗,30,8,7,11,3,10,20|海盗头目,36,10,8,13,5,12,24"
            + "|火蝠,73,21,17,16,6,20,40|赤鳞蛇,91,27,21,19,8,25,50|火麟兽,110,32,25,23,10,30,60"
            + "|岩蜥,127,36,30,26,11,44,80|石傀儡,159,45,37,31,13,55,100|雷鹰,191,55,45,36,15,66,120"
            + "|守墓人,195,53,46,37,16,80,144|铜甲尸,244,66,57,44,18,100,180|冢中魅,293,80,69,51,20,120,216"
            + "|水鬼,272,72,64,50,21,136,216|蛟蛇,340,90,80,59,23,170,270|黑龙,408,108,96,69,25,204,324"
            + "|影卫,382,96,89,64,26,208,304|山魈,477,120,112,76,28,260,380|影魔,573,144,134,89,30,312,456"
            + "|古战魂,490,119,115,82,31,304,400|铜人,613,149,144,97,33,380,500|墓主之灵,736,178,173,113,35,456,600"
            + "|泰山弟子,66,17,14,13,4,20,40|岳千峰,165,21,16,16,6,80,200|恒山弟子,124,33,27,20,9,50,100"
            + "|静云师太,310,40,31,25,11,200,500|衡山弟子,204,51,45,31,14,110,200|温如玉,510,62,51,38,16,440,1000"
            + "|嵩山弟子,304,73,68,44,19,200,360|韩铁山,760,86,76,53,21,800,1800|华山弟子,416,96,93,58,24,340,540"
            + "|凌霄子,1040,113,104,71,26,1360,2700|少林武僧,578,127,130,74,29,520,760"
            + "|慧明方丈,1445,146,144,91,31,2080,3800|了尘禅师,1734,151,158,95,33,2600,4560"
            + "|花无影,1845,178,184,115,36,3040,5000|魔君之影,500,100,20,30,60,0,0";
    // sect, key sword of the chapter (sectKeySwords), sect master (sectMasters)
    static final String SECTS = "泰山派,2,22|恒山派,4,24|衡山派,6,26|嵩山派,8,28|华山派,10,30|少林正宗,11,32|桃花岛,28,34";
    // per maze: floors, chest items, chest material kinds, chest sword types, gold
    static final int[] FLOORS = {3, 3, 4, 4, 5, 5, 6};
    static final String[] CHEST_ITEMS = {"1,1,2", "1,2,2", "2,3", "2,3,3", "3,4", "3,4,4", "4,5"};
    static final String[] CHEST_MATERIALS = {"0,0,1", "2,2,3,0", "4,4,5,2", "6,6,7,4", "8,8,9,6", "10,10,11,8", "12,12,13,10"};
    // Chest sword types: 15 (天河剑, the chapter-5 grant) is in no chest, 17 (太初剑) only in 轩辕墓.
    static final String[] CHEST_SWORDS = {"6", "6,7,7", "7,8,8,9", "9,10,10,11", "11,11,12,12,12,12,14,16",
        "13,13,13,13,14,16", "14,14,16,16,13,13,12,12,17"};
    static final int[] GOLD = {20, 50, 100, 180, 270, 380, 500};

    // 炼化等级 (cost, text), 行囊等级 (cost, capacity, text), 御剑等级 (cost, swords, text)
    static final String REFINE = "0,炼化之术初成，可炼次品神兵。|600,炼化等级升为中品，可炼中品神兵。"
            + "|2000,炼化等级升为上品，可炼上品神兵。|5000,炼化等级升为极品，可炼极品神兵。|10000,炼化等级升为至尊，天下神兵皆可炼。";
    static final String BAGS = "0,20,行囊可装20件物品。|500,30,行囊扩大，可装30件物品。|1500,40,行囊扩大，可装40件物品。"
            + "|4000,50,行囊扩大，可装50件物品。";
    static final String CONTROL = "0,1,可同时装备1柄剑。|800,2,御剑提升，可同时装备2柄剑。|3000,3,御剑提升，可同时装备3柄剑。"
            + "|8000,5,御剑大成，可同时装备5柄剑。";
    static final String MASTERS = ",,岳千峰,静云师太,温如玉,韩铁山,凌霄子,慧明方丈,花无影";
    static final String INTRO = "上古之时，剑神以天外玄铁铸成太初剑，斩魔君于九幽之下，剑与魔一同沉入深渊。"
            + "千年之后，封印渐松，魔君之影游荡人间，五岳诸派为争夺古剑各自为战。"
            + "江南小镇上住着一个铸剑世家的少年。父亲临终前留给他一卷残破的《旷世神兵录》，"
            + "说录中神兵聚齐之日，便是魔影消散之时。这一夜，少年在灯下翻看残卷，不觉沉沉睡去……";
    static final String BEFORE_PROLOGUE = "梦中，一柄光华万丈的长剑落入你手。黑暗深处，魔影扑面而来！";
    static final String AFTER_PROLOGUE = "你猛然惊醒，手中空无一物。窗外晨光微亮，残卷上却多了一行金字。";
    static final String ENDING = "六柄神兵入录之夜，神兵录金光大作，太初剑自卷中缓缓升起。魔君之影在剑光中化作飞灰，"
            + "五岳群山重归宁静。少年推门而出，晨风吹落桃花，远处传来各派弟子的欢呼。"
            + "然而录中仍有空白的书页，轩辕墓的传说、桃花岛的剑意，都还在等着他……";
    // Dialog scripts (dialogScripts), lines split by '#': 0 after the prologue; per sect s at 3s+1
    // before and 3s+2 after the first win; 3c+3 after the key sword of chapter c (18: after
    // 少林's second master); then the replay and the last dialog.
    static final String[] SCRIPTS = {
        "剑灵：少年莫怕，我是太初剑之灵，寄身于这卷神兵录中。#剑灵：梦中你握的正是太初剑，可如今的你还握不住它。"
            + "#剑灵：去迷宫寻找古剑与材料，回家炼化成神兵，收入神兵录。#剑灵：每收一柄关键神兵，我便为你指点下一程。"
            + "#剑灵：第一柄是玄铁重剑：杂货铺的青钢剑，配千胜岛的玄铁。",
        "岳千峰：听说你在收集神兵？泰山派的剑可不好拿！",
        "岳千峰：后生可畏！魔影已在山中作乱，泰山派愿助你一臂之力。",
        "剑灵：玄铁重剑入录，你的剑心已醒。#剑灵：第二柄是火麟剑：寒铁剑配火麟洞的火麟角。#剑灵：炼它需中品炼化之术，先在家中提升吧。",
        "静云师太：恒山弟子清修多年，施主要切磋，贫尼奉陪。",
        "静云师太：剑中无杀意，难得。魔影常在北岳出没，施主小心。",
        "剑灵：火麟剑入录，剑气已有火意。#剑灵：第三柄是九霄剑：赤焰剑配必卢岩的雷纹石。#剑灵：赤焰剑只在必卢岩的宝箱中，得来要先鉴定。",
        "温如玉：衡山剑法变幻如云雾，你看得清吗？",
        "温如玉：云雾散尽，剑光犹在。这一战，我服了。",
        "剑灵：九霄剑入录，雷声隐隐。#剑灵：第四柄是禹王剑：雷鸣剑配禹神冢的禹王金。#剑灵：冢中阴气极重，多带些丹药。",
        "韩铁山：嵩山派只认强者，先胜过我手中铁剑！",
        "韩铁山：输便是输。嵩山弟子，让路！",
        "剑灵：禹王剑入录，大地为之一震。#剑灵：第五柄是镇岳剑：龙渊剑配潜龙渊底的潜龙珠。",
        "凌霄子：华山之险天下皆知，华山之剑更险三分！",
        "凌霄子：一剑既出，险峰亦平。少侠剑意已成，去吧。",
        "剑灵：镇岳剑入录，五岳归心。#剑灵：这柄天河剑是我的旧物，已为你收入录中。#剑灵：最后一柄是破天剑：影月剑配承影山的承影砂。",
        "慧明方丈：阿弥陀佛。施主一路行来杀气渐重，老衲想看一看。",
        "慧明方丈：施主剑下留情，善哉。只是后山那位，不会这样客气。",
        "了尘禅师：剑随心动，心无挂碍……老衲闭关三十年，今日方知。",
        "花无影：能找到桃花岛的人不多，能离开的更少。",
        "花无影：落英缤纷，剑意不乱……你已是天下一流的剑客。",
        "花无影：桃花年年开，欢迎再来。",
        "又来切磋？好，再比一场！",
        "剑灵：破天剑入录，六剑齐鸣！#剑灵：太初剑的封印已解，魔君之影再无容身之处。#剑灵：少年，从今往后，你便是这卷神兵录的主人。"
    };
    // 指点迷津, in the order of GameMenuScreen.helpMenuLabels
    static final String[] HINTS = {
        "在地图上选五行乾坤冢进入迷宫，每一章开启一座新迷宫。迷宫每层都会重新生成。面对宝箱按确定键打开；"
            + "走到出口标记进入下一层，走回入口标记返回上一层，从第一层入口回到地图。走动一段时间会遇到敌人。",
        "战斗中可选普通攻击、剑技或逃跑（只有迷宫遇敌可逃）。剑技威力大但次数有限，回家在神兵-修复中付钱补满。"
            + "胜利得经验与金钱，失败则游戏结束，记得常存档。",
        "宝箱中的剑要先在神兵-鉴定中鉴定。炼化时选剑、材料和魂，按*键按配方炼成新剑，配方可在密传中查看。"
            + "新剑在旷世神兵录中入库后才能装备，收入本章的关键神兵便进入下一章。",
        "杂货铺出售两柄剑和各种道具。丹药在迷宫行囊中按#键使用；回城符可立即离开迷宫；符咒放在行囊中即生效；"
            + "持有千里图时，在迷宫中按右软键可看地图。",
        "提升炼化等级可炼更高品阶的神兵；提升行囊等级可多带物品；提升御剑等级可同时装备更多的剑，"
            + "每柄剑的剑技都能在战斗中使用。"
    };

    static DataOutputStream out;

    static String[] rows(String table) {
        return table.split("\\|");
    }

    static int[] ints(String list) {
        String[] f = list.split(",");
        int[] v = new int[f.length];
        for (int i = 0; i < f.length; i++) {
            v[i] = Integer.parseInt(f[i]);
        }
        return v;
    }

    /** Writes the fields of a row: t = String, b = byte, s = short, as the pattern says. */
    static void row(String row, String pattern) throws IOException {
        String[] f = row.split(",");
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == 't') {
                out.writeUTF(f[i]);
            } else if (c == 'b') {
                out.writeByte(Integer.parseInt(f[i]));
            } else {
                out.writeShort(Integer.parseInt(f[i]));
            }
        }
    }

    static void table(String table, String pattern) throws IOException {
        String[] r = rows(table);
        out.writeByte(r.length);
        for (int i = 0; i < r.length; i++) {
            row(r[i], pattern);
        }
    }

    static void bytes(String list) throws IOException {
        int[] v = ints(list);
        out.writeByte(v.length);
        for (int i = 0; i < v.length; i++) {
            out.writeByte(v[i]);
        }
    }

    static byte[] makeMain() throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        out = new DataOutputStream(buf);
        table(SOULS, "tst");
        table(MATERIALS, "tbst");
        table(ITEMS, "tbssst");
        String[] r = rows(SKILLS);
        out.writeByte(r.length);
        for (int i = 0; i < r.length; i++) {
            String[] f = r[i].split(",");
            out.writeUTF(f[0]);
            out.writeShort(Integer.parseInt(f[1]));
            out.writeShort(0);
            out.writeByte(0);
            out.writeByte(0);
            out.writeUTF(f[4]);
            out.writeShort(Integer.parseInt(f[2]));
            out.writeByte(Integer.parseInt(f[3]));
        }
        r = rows(SWORDS);
        out.writeByte(r.length);
        for (int i = 0; i < r.length; i++) {
            String[] f = r[i].split(",");
            row(r[i], "tbssssbbbbb");
            out.writeUTF(f[16]);
            out.writeShort(Integer.parseInt(f[11]));
            for (int j = 12; j < 16; j++) {
                out.writeByte(Integer.parseInt(f[j]));
            }
            out.writeShort(0);
        }
        out.write(SEED);
        r = rows(ENEMIES);
        out.writeByte(r.length);
        for (int i = 0; i < r.length; i++) {
            int[] v = ints(r[i].substring(r[i].indexOf(',') + 1));
            out.writeUTF(r[i].substring(0, r[i].indexOf(',')));
            out.writeByte(0);
            out.writeShort(v[0]);
            out.writeShort(v[1]);
            out.writeShort(v[2]);
            out.writeByte(v[3]);
            out.writeByte(v[4]);
            out.writeByte(0);
            out.writeByte(0);
            out.writeShort(v[5]);
            out.writeShort(v[6]);
            out.writeByte(0);
            out.writeShort(0);
        }
        // Levels: attack, defense, HP, experience from the level before, speed.
        out.writeByte(40);
        for (int s = 0; s < 40; s++) {
            out.writeShort(12 + 4 * s);
            out.writeShort(6 + 3 * s);
            out.writeShort(120 + 30 * s);
            out.writeShort(s == 0 ? 0 : 3 * s * s + 30);
            out.writeShort(10 + s);
        }
        table(SECTS, "tbb");
        for (int c = 0; c < 7; c++) {
            out.writeByte(FLOORS[c]);
            for (int f = 0; f < FLOORS[c]; f++) {
                out.writeByte(Math.min(12, 6 + (c + f) / 2));
                out.writeByte(Math.min(12, 7 + (c + f + 1) / 2));
                out.writeByte(Math.min(8, 4 + (c + f) / 3));
                bytes(CHEST_ITEMS[c]);
                out.writeByte(3);
                bytes(CHEST_MATERIALS[c]);
                out.writeByte(4);
                out.writeShort(GOLD[c] * 2);
                out.writeShort(GOLD[c]);
                out.writeByte(2);
                bytes(CHEST_SWORDS[c]);
                out.writeByte(3);
                // The first enemy id (1-based) is the one always met; deeper floors start stronger.
                bytes((3 * c + 1 + Math.min(f, 2)) + "," + (3 * c + 1) + "," + (3 * c + 2) + "," + (3 * c + 3));
            }
        }
        out.flush();
        return buf.toByteArray();
    }

    static byte[] makeExtra() throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        out = new DataOutputStream(buf);
        table(REFINE, "st");
        table(BAGS, "sbt");
        table(CONTROL, "sbt");
        String[] names = MASTERS.split(",");
        out.writeByte(names.length);
        for (int i = 0; i < names.length; i++) {
            out.writeUTF(names[i]);
        }
        // storyDefs: the intro, every dialog line, then the three texts read from the end.
        int lines = 0;
        for (int i = 0; i < SCRIPTS.length; i++) {
            lines += SCRIPTS[i].split("#").length;
        }
        out.writeShort(lines + 4);
        out.writeByte(0);
        out.writeUTF(INTRO);
        for (int i = 0; i < SCRIPTS.length; i++) {
            String[] l = SCRIPTS[i].split("#");
            for (int j = 0; j < l.length; j++) {
                out.writeByte(0);
                out.writeUTF(l[j]);
            }
        }
        String[] last = {BEFORE_PROLOGUE, AFTER_PROLOGUE, ENDING};
        for (int i = 0; i < 3; i++) {
            out.writeByte(0);
            out.writeUTF(last[i]);
        }
        out.writeByte(SCRIPTS.length);
        int next = 1;
        for (int i = 0; i < SCRIPTS.length; i++) {
            int n = SCRIPTS[i].split("#").length;
            out.writeByte(n);
            for (int j = 0; j < n; j++) {
                out.writeShort(next++);
            }
        }
        out.writeByte(HINTS.length);
        for (int i = 0; i < HINTS.length; i++) {
            out.writeUTF(HINTS[i]);
        }
        out.flush();
        return buf.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        String dir = args.length > 0 ? args[0] : "src/main/resources";
        FileOutputStream f = new FileOutputStream(dir + "/main.dat");
        f.write(makeMain());
        f.close();
        f = new FileOutputStream(dir + "/extra.dat");
        f.write(makeExtra());
        f.close();
    }
}
