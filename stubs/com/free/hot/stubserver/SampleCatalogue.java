/*
 * Test stand-in data: the small sample catalogue that StubServer (the project's local replacement
 * for the app's book/account servers) answers from. The books, chapters and all texts here were
 * written for this project; they are not taken from any real service. Kept small on purpose.
 *
 * Fields: books[].so is the first paid chapter (chapters with a smaller oid are free; so greater
 * than the chapter count means the whole book is free); price is coins per paid chapter. Books
 * 10005-10012 are one-chapter fillers, so that a ranking's list has more than one page.
 * rankings[].List[].sort is how the ranking is computed (reads, created, words, finished).
 * modules[].rk points a module at a ranking (its books are computed from it), otherwise books.
 */
package com.free.hot.stubserver;

final class SampleCatalogue {

    private SampleCatalogue() {
    }

    static final String JSON = """
{
  "latestVersion": 1,
  "categories": [
    {"Id": 1, "Name": "男频", "List": [{"Id": 102, "Name": "玄幻"}, {"Id": 103, "Name": "科幻"}]},
    {"Id": 2, "Name": "女频", "List": [{"Id": 101, "Name": "都市"}, {"Id": 104, "Name": "生活"}]}
  ],
  "rankings": [
    {"Id": 1, "Name": "热门榜", "List": [
      {"Id": 11, "Name": "人气榜", "sort": "reads"},
      {"Id": 12, "Name": "新书榜", "sort": "created"}]},
    {"Id": 2, "Name": "口碑榜", "List": [
      {"Id": 21, "Name": "完结榜", "sort": "finished"},
      {"Id": 22, "Name": "字数榜", "sort": "words"}]}
  ],
  "modules": [
    {"Id": 1, "Type": 11, "Title": "", "books": [10002, 10001, 10004]},
    {"Id": 2, "Type": 1, "Title": "主编推荐", "More": "更多", "books": [10001, 10003, 10002, 10004]},
    {"Id": 3, "Type": 2, "Title": "人气榜", "More": "完整榜单", "rk": 11, "num": 3},
    {"Id": 4, "Type": 3, "Title": "新书速递", "More": "更多新书", "rk": 12, "num": 4},
    {"Id": 5, "Type": 4, "Title": "精选书单", "themes": [201, 202]}
  ],
  "themes": [
    {"btid": 201, "btgid": 1, "na": "雨夜适合读的书", "sm": "窗外下雨的时候，读点安静的故事。", "books": [10001, 10003]},
    {"btid": 202, "btgid": 1, "na": "一口气读完", "sm": "篇幅不长，一个下午就能读完。", "books": [10003, 10002, 10004]}
  ],
  "preset": [10001, 10002],
  "keywords": ["灯", "剑", "星港", "小食"],
  "feedbackTypes": [{"Id": 1, "Name": "内容问题"}, {"Id": 2, "Name": "功能建议"}, {"Id": 3, "Name": "其他"}],
  "signRewards": [5, 5, 10, 10, 15, 15, 30],
  "signExtra": 20,
  "signRemarks": ["每天可签到一次，连续签到奖励更多。", "连续签到满七天额外奖励。", "断签后从第一天重新计算。"],
  "avatars": 4,
  "tasks": [
    {"tid": "1000100", "na": "每日登录", "ds": "每天打开应用即可完成", "gc": 5, "bt": "去完成;已完成", "gt": "每日任务", "daily": true, "op": {"taskCommend": 100, "mId": 1}},
    {"tid": "1000102", "na": "阅读一章", "ds": "读完任意一章", "gc": 5, "bt": "去阅读;已完成", "gt": "每日任务", "daily": true, "op": {"taskCommend": 102, "mId": 2}},
    {"tid": "1000103", "na": "阅读十分钟", "ds": "当天累计阅读十分钟", "gc": 10, "bt": "去阅读;已完成", "gt": "每日任务", "daily": true, "op": {"taskCommend": 103, "mId": 3, "valveTime": 600}},
    {"tid": "1000105", "na": "加入书架", "ds": "把一本书加入书架", "gc": 5, "bt": "去书城;已完成", "gt": "新手任务", "daily": false, "op": {"taskCommend": 105, "mId": 4}}
  ],
  "books": [
    {"id": 10001, "name": "青石巷的灯", "author": "林晚舟", "cat": 101, "tag": "温情", "color": 16737380,
     "summary": "老城青石巷里有一盏总在深夜亮着的灯，修灯的少年和写信的姑娘在灯下相遇。",
     "finished": false, "created": "2026-10-01 08:00:00", "updated": "2026-12-01 20:00:00", "reads": 320, "so": 3, "price": 10,
     "chapters": [
       {"na": "第一章 巷口的灯", "text": "青石巷的尽头有一盏旧灯。每到夜里十点，它就会亮起来，照着湿漉漉的石板。\\n阿远第一次注意到它，是搬来的那个雨夜。他站在灯下，听见楼上有人在轻轻翻书。"},
       {"na": "第二章 写信的人", "text": "楼上住着一个叫小满的姑娘，每天晚上都在灯下写信。\\n她说信是写给十年后的自己的。阿远问她写了些什么，她笑着说，写今天的天气，还有巷口那盏灯。"},
       {"na": "第三章 灯坏了", "text": "入冬后的一个夜晚，灯忽然不亮了。小满的信停了三天。\\n阿远翻出外公留下的工具箱，爬上梯子，在冷风里拧开了灯罩。里面有一只小小的铁盒。"},
       {"na": "第四章 铁盒里的信", "text": "铁盒里整整齐齐放着几十封信，信封已经发黄。\\n最上面一封写着：给以后在这盏灯下相遇的人。阿远把信交给小满，两个人在重新亮起的灯下，一封一封读到天亮。"}
     ]},
    {"id": 10002, "name": "云上剑歌", "author": "白拾", "cat": 102, "tag": "热血", "color": 3381759,
     "summary": "山门最末的弟子捡到一柄不会出鞘的剑，从此踏上云海之上的问剑之路。",
     "finished": true, "created": "2026-08-15 09:00:00", "updated": "2026-11-20 21:30:00", "reads": 860, "so": 4, "price": 12,
     "chapters": [
       {"na": "第一章 不出鞘的剑", "text": "云岚山的晨钟响过九下，外门弟子顾行在后山的石缝里捡到一柄旧剑。\\n剑鞘锈迹斑斑，无论他怎么用力，剑都拔不出来。"},
       {"na": "第二章 问心石", "text": "入门考核那天，长老让每个人把手放在问心石上。\\n轮到顾行时，石头一片沉默，只有他背上的旧剑轻轻震了一下。"},
       {"na": "第三章 云海", "text": "传说云海之上有一座悬空的剑台，只有心中无惧的人才能走过去。\\n顾行在云海边站了一夜，终于迈出第一步，脚下的云竟像石阶一样托住了他。"},
       {"na": "第四章 剑鸣", "text": "剑台上坐着一位白发老人，他说那柄剑在等一个愿意为别人出剑的人。\\n话音刚落，山下传来求救的钟声。顾行转身奔下云阶，剑在鞘中第一次发出清鸣。"},
       {"na": "第五章 出鞘", "text": "山门被妖雾围住，师兄们节节败退。顾行挡在众人身前，握住剑柄。\\n这一次，剑轻轻滑出了鞘，剑光如云海翻涌，妖雾散尽，天边露出了晨光。"}
     ]},
    {"id": 10003, "name": "星港来信", "author": "何知远", "cat": 103, "tag": "治愈", "color": 6732650,
     "summary": "在遥远的星港做邮差，每一封信都要走上好几年。",
     "finished": true, "created": "2026-11-10 10:00:00", "updated": "2026-11-28 18:00:00", "reads": 540, "so": 99, "price": 0,
     "chapters": [
       {"na": "第一章 星港邮局", "text": "第七星港的邮局只有一个邮差，名叫阿禾。\\n她每天把信装进小小的航标舱，发往几光年外的殖民地。最快的回信，也要等上三年。"},
       {"na": "第二章 迟到的回信", "text": "一天，航标舱带回一封地址模糊的信，收信人是一个早已离开星港的老船长。\\n阿禾决定亲自把信送过去。"},
       {"na": "第三章 送达", "text": "她在一颗开满蓝色花朵的小行星上找到了老船长。\\n老人读完信，眼眶湿了：这是他女儿二十年前寄出的信。他说，谢谢你，让它终于到家。"}
     ]},
    {"id": 10004, "name": "山河小食记", "author": "苏半夏", "cat": 104, "tag": "美食", "color": 16750899,
     "summary": "一个背着锅走遍山河的姑娘，用一道道家常小菜记下路上的人。",
     "finished": false, "created": "2026-12-01 07:30:00", "updated": "2026-12-10 12:00:00", "reads": 150, "so": 2, "price": 8,
     "chapters": [
       {"na": "第一章 出门带口锅", "text": "阿芷辞掉城里的工作，背着一口小铁锅出了门。\\n第一站是外婆的老家，她在灶台边学会了一碗葱油拌面。"},
       {"na": "第二章 江边的鱼汤", "text": "在江边的渡口，摆渡的老伯请她喝了一碗鱼汤。\\n汤色奶白，老伯说秘诀只有一个：鱼要当天的，火要有耐心。"},
       {"na": "第三章 山里的笋", "text": "春天进山，漫山的竹林冒出新笋。\\n阿芷跟着采笋的孩子们走了一上午，中午用山泉水煮了一锅笋，什么调料也没放，却鲜得人说不出话。"},
       {"na": "第四章 回家的饺子", "text": "走了大半年，阿芷回到家。母亲早早和好了面。\\n她们一起包饺子，阿芷把路上听来的故事一个个讲给母亲听，锅里的水咕嘟咕嘟地响着。"}
     ]},
    {"id": 10005, "name": "北窗的猫", "author": "周一禾", "cat": 101, "tag": "日常", "color": 10066329,
     "summary": "一只橘猫每天准时来到北窗，看一个作家写不完的稿子。",
     "finished": false, "created": "2026-01-01 08:00:00", "updated": "2026-07-01 08:00:00", "reads": 80, "so": 99, "price": 0,
     "chapters": [{"na": "第一章", "text": "猫在窗台上打了个哈欠。作家停下笔，给它倒了一小碟牛奶。"}]},
    {"id": 10006, "name": "旧书店的午后", "author": "陈木", "cat": 104, "tag": "文艺", "color": 10066329,
     "summary": "街角的旧书店只在午后开门，店主记得每一本书的来历。",
     "finished": false, "created": "2026-02-01 08:00:00", "updated": "2026-07-01 08:00:00", "reads": 70, "so": 99, "price": 0,
     "chapters": [{"na": "第一章", "text": "午后的阳光照在书架上。店主翻开一本旧诗集，里面夹着一张泛黄的车票。"}]},
    {"id": 10007, "name": "慢车", "author": "许南", "cat": 103, "tag": "旅行", "color": 10066329,
     "summary": "一列每站都停的慢车，载着一车互不相识的乘客穿过秋天。",
     "finished": false, "created": "2026-03-01 08:00:00", "updated": "2026-07-01 08:00:00", "reads": 60, "so": 99, "price": 0,
     "chapters": [{"na": "第一章", "text": "慢车在小站停了很久。窗外的稻田一片金黄，有人下车，有人上车。"}]},
    {"id": 10008, "name": "雪夜茶馆", "author": "沈青", "cat": 102, "tag": "武侠", "color": 10066329,
     "summary": "大雪封山的夜里，茶馆里坐着七个各怀心事的过客。",
     "finished": false, "created": "2026-04-01 08:00:00", "updated": "2026-07-01 08:00:00", "reads": 50, "so": 99, "price": 0,
     "chapters": [{"na": "第一章", "text": "雪越下越大。掌柜添了一壶热茶，门外又传来了马蹄声。"}]},
    {"id": 10009, "name": "远山来客", "author": "顾长安", "cat": 102, "tag": "冒险", "color": 10066329,
     "summary": "远山里走出一个不会说话的少年，背着一张画满路线的地图。",
     "finished": false, "created": "2026-05-01 08:00:00", "updated": "2026-07-01 08:00:00", "reads": 40, "so": 99, "price": 0,
     "chapters": [{"na": "第一章", "text": "少年把地图摊在桌上，指着最远的那座山，比划着要去那里。"}]},
    {"id": 10010, "name": "海边的面包房", "author": "宋晴", "cat": 101, "tag": "治愈", "color": 10066329,
     "summary": "小镇海边新开了一家面包房，清晨的第一炉面包总是送给渔民。",
     "finished": false, "created": "2026-06-01 08:00:00", "updated": "2026-07-01 08:00:00", "reads": 30, "so": 99, "price": 0,
     "chapters": [{"na": "第一章", "text": "天还没亮，烤炉已经热了。第一炉面包出炉时，渔船正好靠岸。"}]},
    {"id": 10011, "name": "晚风与信鸽", "author": "叶舟", "cat": 104, "tag": "温情", "color": 10066329,
     "summary": "阁楼上养着一群信鸽，它们替老人给远方的朋友送去问候。",
     "finished": false, "created": "2026-07-01 08:00:00", "updated": "2026-07-01 08:00:00", "reads": 20, "so": 99, "price": 0,
     "chapters": [{"na": "第一章", "text": "晚风吹起的时候，信鸽们一只只飞回阁楼，脚上绑着小小的纸条。"}]},
    {"id": 10012, "name": "第七个夏天", "author": "林小满", "cat": 103, "tag": "青春", "color": 10066329,
     "summary": "七个夏天，七段在同一棵老槐树下发生的故事。",
     "finished": false, "created": "2026-08-01 08:00:00", "updated": "2026-07-01 08:00:00", "reads": 10, "so": 99, "price": 0,
     "chapters": [{"na": "第一章", "text": "蝉鸣最响的那天，他们在槐树下埋了一只装满愿望的玻璃瓶。"}]}
  ]
}
""";
}
