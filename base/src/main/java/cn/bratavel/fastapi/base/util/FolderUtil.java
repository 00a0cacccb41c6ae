/*
 * Turns a file or directory path into a tree of nodes. getFolderTree resets a shared static node
 * list and id counter, then file() walks the path depth-first, giving each entry the next id and
 * its parent's id. The flat list is then indexed by id and ordered by rank, and each node is
 * attached to its parent's children. Nodes with a null pid become the returned roots. The build
 * method is synchronized because that list and counter are static and shared by every call.
 */
package cn.bratavel.fastapi.base.util;

import cn.bratavel.fastapi.base.sys.vo.CommonTreeVO;
import cn.bratavel.fastapi.util.BaseUtil;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 文件目录树拼接成dirs结构
 */
public class FolderUtil {

    /**
     * This list is filled by file() and read back by getFolderTree.
     */
    private static List<CommonTreeVO> list = Lists.newArrayList();

    /**
     * Holds the next id to assign, so ids follow the depth-first visit order starting at 0.
     */
    private static Long id = 0L;

    /**
     * 获取目前树形结构（文件夹递归）
     */
    public static synchronized List<CommonTreeVO> getFolderTree(String filepath) throws Exception {
        List<CommonTreeVO> result = Lists.newArrayList();
        // Without this reset, nodes from an earlier call would remain in the list and ids would
        // keep counting up.
        list.clear();
        id = 0L;
        Long parentid = 0L;
        // 收集文件和目录节点
        file(filepath, parentid);
        Map<Long, CommonTreeVO> treeMap = new LinkedHashMap<Long, CommonTreeVO>();
        for (CommonTreeVO obj : list) {
            treeMap.put(obj.getId(), obj);
        }
        // 根据rank排序
        Map<Long, CommonTreeVO> sortMap = treeMap.entrySet().stream().sorted(Map.Entry.comparingByValue(Comparator.comparing(CommonTreeVO::getRank)))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (oldVal, newval) -> oldVal, LinkedHashMap::new));
        // 处理为树形结构
        for (Map.Entry<Long, CommonTreeVO> entry : sortMap.entrySet()) {
            // A non-null pid always names a directory that was added to the list, so this lookup
            // finds it. Because entries are visited in rank order, each children list ends up
            // sorted by rank.
            if (entry.getValue().getPid() != null) {
                if (treeMap.get(entry.getValue().getPid()).getChildren() == null) {
                    List<CommonTreeVO> temp = Lists.newArrayList();
                    temp.add(entry.getValue());
                    treeMap.get(entry.getValue().getPid()).setChildren(temp);
                } else {
                    treeMap.get(entry.getValue().getPid()).getChildren().add(entry.getValue());
                }
            }
        }
        for (Map.Entry<Long, CommonTreeVO> entry : sortMap.entrySet()) {
            if (entry.getValue().getPid() == null) {
                result.add(entry.getValue());
            }
        }
        return result;
    }

    /**
     * 文件树拼接
     */
    private static void file(String filepath, Long parentid) throws Exception {
        File file = new File(filepath);
        // 获取其file对象
        // 遍历path下的文件和目录名
        // 递归，由于是树形，使用深度优先
        // 目录和文件分开处理
        if(!file.exists()){
            throw new FileNotFoundException("文件不存在");
        }
        if (file.isFile()) {
            String name = file.getName();
            String path = file.getAbsolutePath();
            CommonTreeVO tree = new CommonTreeVO();
            tree.setId(id);
            tree.setLabel(name);
            // The default rank of 99999 puts unlisted names after the named logs, which take ranks
            // 1 to 3, and the named folders, which take ranks 4 to 6.
            tree.setRank(99999);
            if(name.equals("info.log")) {
                tree.setRank(1);
            } else if (name.equals("warn.log")) {
                tree.setRank(2);
            } else if (name.equals("error.log")) {
                tree.setRank(3);
            }
            tree.setPid(parentid);
            tree.setOther(BaseUtil.str2hex(path));
            tree.setIsFile("1");
            id++;
            // A start path that is a file gets pid 0, and so does each direct child of a start
            // directory, so both end up as roots.
            if (tree.getPid() == 0) { // 如果pid为0，直接设置空
                tree.setPid(null);
            }
            list.add(tree);
        } else if (file.isDirectory()) {
            String name = file.getName();
            String path = file.getAbsolutePath();
            // 先把目录自身作为文件夹添加
            CommonTreeVO tree = new CommonTreeVO();
            tree.setId(id);
            tree.setLabel(name);
            tree.setRank(99999);
            if(name.equals("info")) {
                tree.setRank(4);
            } else if (name.equals("warn")) {
                tree.setRank(5);
            } else if (name.equals("error")) {
                tree.setRank(6);
            }
            tree.setPid(parentid);
            tree.setOther(BaseUtil.str2hex(path));
            tree.setIsFile("0");
            id++;
            // Only the start directory fails this check. For example, it gets id 0 with parent 0,
            // so it is left out, and its children become the top-level nodes.
            if (tree.getPid().longValue() != tree.getId().longValue()) { // 避免循环递归
                if (tree.getPid() == 0) { // 如果pid为0，直接设置空
                    tree.setPid(null);
                }
                list.add(tree);
            }
            // File.list returns null if the directory cannot be read, and the loop guard then
            // skips it.
            String[] fileNames = file.list();
            // 递归
            // 在递的过程中，因为这时指向的path已经不再是目前所指向的目录的path。所以需要做一些处理，把每个子文件的路径补齐。这里采用/与文件名拼装。
            for (int i = 0; fileNames != null && i < fileNames.length; i++) {
                String fileName = fileNames[i];
                String newFilePath = path + "/" + fileName;
                // 递归调用目录结构
                file(newFilePath, tree.getId());
            }
        }
    }

}
