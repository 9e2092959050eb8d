/*
 * Holds one node of a flat list that stands for a tree. id orders the nodes, parent and level
 * place each node under its parent, and the flags record children, expansion, visibility,
 * favorite, online and selection state. It has no logic beyond getters, setters and toString, so
 * any tree rules are kept by the code that builds and walks these elements.
 */
package com.mm.android.direct.gdmssphone;

public class ListElement {

	//选择状态
	public static enum SELECT_STATE{
		//全选、半选、不选
		ALL_SELECTED, HALF_SELECTED, NO_SELECTED;
	}

	private int id;		//索引，用于结构间的排列
	private int num;	//编号 校验用
	private String name;
	private boolean mhasParent;	//是否有父元素
	private boolean mhasChild;	//是否有子元素
	private int parent;	//父元素id
	private String parentName;	//父元素name
	private int level;	//深度，0为第一层
	private boolean isShow;	//是否显示
	private int isOnline;	//在线状态
	private int isFavorite;	//是否收藏
	private int groupId;
	private boolean expanded;

	/**
	 * Starts as NO_SELECTED. The constructor also leaves isShow (false), previewNum (-1) and
	 * filePath (null) untouched, so all four keep these starting values until a setter changes
	 * them.
	 */
	private SELECT_STATE select_state = SELECT_STATE.NO_SELECTED;

	/**
	 * Public, so it can be read and written directly as well as through getPreviewNum and
	 * setPreviewNum. -1 is its value before any number is set.
	 */
	public int previewNum = -1;	//预览播放窗口号
	private String filePath;	//截图存放路径

	/**
	 * Takes the node's position and status in one call. parent and parentName are stored as given,
	 * with no check against mhasParent or level.
	 */
	public ListElement(int id, int num, String name, boolean mhasParent, boolean mhasChild, int parent, String parentName, int level, boolean expanded, int isOnline, int isFavorite, int groupId) {
		this.id = id;
		this.num = num;
		this.name = name;

		this.mhasParent = mhasParent;
		this.mhasChild = mhasChild;
		this.parent = parent;
		this.parentName = parentName;
		this.level = level;
		this.expanded = expanded;
		this.isOnline = isOnline;
		this.isFavorite = isFavorite;
		this.groupId = groupId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isMhasParent() {
		return mhasParent;
	}

	public boolean isMhasChild() {
		return mhasChild;
	}

	public int getLevel() {
		return level;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public int getId() {
		return id;
	}

	public int getNum() {
		return num;
	}

	public String getName() {
		return name;
	}

	public int getParent() {
		return parent;
	}

	public String getParentName() {
		return parentName;
	}

	public int getIsFavorite() {
		return isFavorite;
	}

	public int getGroupId() {
		return groupId;
	}

	public boolean isShow() {
		return isShow;
	}

	public int getIsOnline() {
		return isOnline;
	}


	public int getPreviewNum() {
		return previewNum;
	}

	public void setPreviewNum(int num) {
		previewNum = num;
	}

	public void setId(int id){
		this.id = id;
	}

	public void setNum(int num){
		this.num = num;
	}

	public void setName(String name){
		this.name = name;
	}

	public void setMhasParent(boolean hasParent){
		this.mhasParent = hasParent;
	}

	public void setMhasChild(boolean hasChild){
		this.mhasChild = hasChild;
	}

	public void setParent(int parent){
		this.parent = parent;
	}

	public void setParentName(String parentName){
		this.parentName = parentName;
	}

	public void setLevel(int level){
		this.level = level;
	}

	public void setShow(boolean isShow){
		this.isShow = isShow;
	}

	public void setIsOnline(int isOnline){
		this.isOnline = isOnline;
	}

	public void setIsFavorite(int isFavorite){
		this.isFavorite = isFavorite;
	}

	public void setGroupId(int groupId){
		this.groupId = groupId;
	}

	public void setExpanded(boolean expanded){
		this.expanded = expanded;
	}



	public SELECT_STATE getSelectState() {
		return select_state;
	}

	public void setSelectState(SELECT_STATE select_state) {
		this.select_state = select_state;
	}

	@Override
	public String toString() {
		// select_state is the one field left out of this text.
		return "ListElement [id=" + id + ", num=" + num + ", name=" + name
				+ ", mhasParent=" + mhasParent + ", mhasChild=" + mhasChild
				+ ", parent=" + parent + ", parentName=" + parentName
				+ ", level=" + level + ", isShow=" + isShow + ", isOnline="
				+ isOnline + ", isFavorite=" + isFavorite + ", groupId="
				+ groupId + ", expanded=" + expanded + ", previewNum="
				+ previewNum + ", filePath=" + filePath + "]";
	}

}
