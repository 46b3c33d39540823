/*
 * Turns a stored docking layout (MIME Base64 text of an InfoNode serialized stream) into a tree of
 * DockWindow nodes rooted at rootDockWindow, then answers queries over that tree and rebuilds live
 * docking windows from it. Construction runs decode, which reads a header and one record per view
 * into viewWindows, then lets the root read its subtree, its locations and, for newer versions, a
 * maximized path. Decoding errors are printed and swallowed, so a decoder can hold a partial or
 * empty tree. The query methods walk the tree recursively. createDockingWindow turns getTabGroups
 * into nested SplitWindow and TabWindow objects. After dispose the root is null, so no query may
 * be called.
 */
package com.rentazo.fa.view.tm.dock;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ForwardingSet;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.tm.BasketKey;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.layout.TMLayout;
import com.rentazo.fa.view.tm.BasketViewMap;
import com.rentazo.fa.view.tm.TMViews;
import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.function.KeyValue;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.infonode.docking.AbstractTabWindow;
import net.infonode.docking.DockingWindow;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.View;
import net.infonode.properties.propertymap.value.ValueDecoder;
import net.infonode.util.Direction;
import net.infonode.util.FilteredObjectInputStream;
import net.infonode.util.StreamUtil;

@SuppressWarnings ({"SpSBTest", "LiteralCanBeJavaSymbol"})
public class DockingDecoder {
	final static int SERIALIZE_VERSION = 1;
	final static int SIMPLE = 0;
	final static int REF = 1;
	// Suffix combined with the layout name by TMLayout.lid to form the settings key that holds the
	// encoded layout.
	final static String DOCK_V2_LID = "DockingWindows-v2";

	enum DockType {
		SPLIT, TAB, VIEW, BAR, FLOAT, ROOT, NONE;

		/**
		 * Maps a stored ordinal back to a type; any value outside 0..6, such as -1 or 7, yields
		 * NONE instead of throwing.
		 */
		static DockType valueOf(int i) {
			final DockType[] allValues = values();
			return i > -1 && i < allValues.length ? allValues[i] : NONE;
		}
	}

	// Replaced by the first int of the stream; readRootWindow only reads the maximized path when
	// this is above 1.
	int serializeVersion = SIMPLE;
	// Read from the header; node readers such as FloatDockWindow check it to know whether property
	// maps precede their settings.
	boolean isPropertyValuesAvailable = false;
	private RootDockWindow rootDockWindow = new RootDockWindow(this);
	// Views in header order; getTabGroups falls back to these when the tree yields no tab groups,
	// while getViewWindows walks the tree instead.
	final List<ViewDockWindow> viewWindows = new ArrayList<>();

	// Throws only when the settings hold no layout for this name; a layout that fails to decode
	// still builds a decoder.
	public DockingDecoder(String layoutName, SettingsData settingsData) {
		String dockingLayout = settingsData.get(TMLayout.lid(layoutName, DOCK_V2_LID));
		if (dockingLayout == null)
			throw new IllegalStateException("No docking layout property found in layout=" + layoutName);
		decode(dockingLayout);
	}

	public void dispose() {
		viewWindows.clear();
		rootDockWindow = null;
	}

	public DockingDecoder(String dockingLayout) {
		decode(dockingLayout);
	}

	// A Base64 failure is reported by the outer catch, a stream read failure by the inner one;
	// neither rethrows, so anything read before the failure is kept.
	private void decode(String dockingLayout) {
		try {
			ByteArrayInputStream bais = decodeDockingVersion2(dockingLayout);
			try {
				readRootWindow(bais);
			} catch (Exception e) {
				StringOut.stackTrace(e.getMessage());
			}
		} catch (Exception e) {
			StringOut.printException(e);
		}
	}

	// The read order must match the stream exactly: version, property flag, view count, each view
	// record, root subtree, locations, then the optional maximized path; reading out of order
	// misaligns every later value.
	private void readRootWindow(ByteArrayInputStream bais) throws Exception {
		try (FilteredObjectInputStream in = FilteredObjectInputStream.create(bais)) {
			// get the version of the docking library serialization
			serializeVersion = in.readInt();
			isPropertyValuesAvailable = in.readBoolean();
			// read the list of view titles
			int viewCount = in.readInt();
			for (int i = 0; i < viewCount; i++) rootViewProperties(in);
			rootDockWindow.read(in);
			rootDockWindow.readLocations(in);
			if (serializeVersion > 1)
				readMaximized(in);
		}
	}

	// The path is a list of child indices ended by -1, followed from the root and then discarded,
	// so this only consumes bytes. For 0, 2, -1 it goes to root child 0 and then that child's
	// child 2. An index past the child count drains the rest up to -1 so the stream stays aligned.
	private void readMaximized(ObjectInputStream in) throws IOException {
		if (in.available() <= 0) return;
		for (DockWindow window = rootDockWindow; ; ) {
			int index = in.readInt();
			if (index == -1 || window == null)
				break;
			if (index >= window.getChildWindowCount()) {
				// skip the remaining path indices
				while (in.readInt() != -1) {
				}
				break;
			}
			window = window.getChildWindowAt(index);
		}
	}

	// Each view record is a length-prefixed block read whole and parsed as its own object stream
	// (UTF view id, then settings), so the outer stream stays aligned however much readSettings
	// consumes.
	private void rootViewProperties(ObjectInputStream in) throws Exception {
		int viewDataSize = in.readInt();
		byte[] viewData = new byte[viewDataSize];
		StreamUtil.readAll(in, viewData);
		try (FilteredObjectInputStream viewIn = FilteredObjectInputStream.create(new ByteArrayInputStream(viewData))) {
			String viewId = viewIn.readUTF();
			ViewDockWindow dockView = new ViewDockWindow(this, viewId);
			dockView.readSettings(viewIn);
			viewWindows.add(dockView);
		}
	}

	// A map version above 1 stops after the version int; otherwise the map body is skipped.
	// Failures are printed, not thrown, so the caller can continue on a misaligned stream.
	static void skipPropertyMap(ObjectInputStream in) {
		try {
			int viewVersion = in.readInt();
			if (viewVersion > 1) return;
			doSkip(in);
		} catch (Exception e) {
			StringOut.println("Decode failed in 'DockingDecoder.skip'");
		}
	}

	// A map is a run of true, key, value entries ended by false, then a run of true, key, nested
	// map entries ended by false; nested maps recurse.
	private static void doSkip(ObjectInputStream in) {
		try {
			while (in.readBoolean()) {
				in.readUTF(); // key
				ValueDecoder.skip(in);
			}
			while (in.readBoolean()) {
				in.readUTF(); // key
				doSkip(in);
			}
		} catch (Exception e) {
			StringOut.println("Decode failed in 'DockingDecoder.doSkip'");
		}
	}

	// Built from the tree, not the header; ImmutableMap's collector throws when two views share an
	// id.
	public Map<String, String> getViewIdTitleMap() {
		return getViewWindows().stream().collect(ImmutableMap.toImmutableMap(v -> v.getViewId(), v -> v.getTitle()));
	}

	public List<String> getViewIDs() {
		// Views with a null or empty id are left out, so the list can be shorter than the view
		// count.
		return getViewWindows().stream().map(v -> v.getViewId()).filter(id -> !Strings.isNullOrEmpty(id)).collect(ImmutableList.toImmutableList());
	}

	public List<String> getViewTitles() {
		// A view with an empty title falls back to its id; a view with both empty is dropped.
		return getViewWindows().stream().map(v -> !Strings.isNullOrEmpty(v.getTitle()) ? v.getTitle() : v.getViewId()).filter(title -> !Strings.isNullOrEmpty(title)).collect(ImmutableList.toImmutableList());
	}

	// Groups are built in three passes. Tab groups are collected from the tree, or, when there are
	// none, one group of all header views is made. Groups with the same split parent and side are
	// then merged into the first one. Last, each merged group is registered under the first basket
	// key not yet seen, and views before it whose key is already seen join the group holding that
	// key. Example: A{v1(k1)} registers under k1; a later B{v2(k1)} only adds v2 to A and is
	// itself dropped.
	public List<TabGroup> getTabGroups() {
		final List<TabGroup> tabGroups = new ArrayList<>();
		collectTabGroups(rootDockWindow, tabGroups, null, false);
		if (tabGroups.isEmpty()) {
			final TabGroup tabGroup = TabGroup.empty();
			tabGroup.addAll(viewWindows);
			tabGroups.add(tabGroup);
		}
		final Map<KeyValue<SplitDockWindow, Boolean>, TabGroup> parentGroups = new LinkedHashMap<>();
		for (TabGroup tabGroup : tabGroups) {
			SplitDockWindow parent = tabGroup.getParent();
			boolean isRight = tabGroup.isRight;
			KeyValue<SplitDockWindow, Boolean> siblingKey = KeyValue.of(parent, isRight);
			if (parentGroups.containsKey(siblingKey))
				parentGroups.get(siblingKey).addAll(tabGroup);
			else
				parentGroups.put(siblingKey, tabGroup);
		}
		final Map<BasketKey, TabGroup> basketGroups = new LinkedHashMap<>();
		for (TabGroup tabGroup : parentGroups.values()) {
			for (ViewDockWindow viewWindow : tabGroup) {
				BasketKey basketKey = viewWindow.getBasketKey();
				if (!basketGroups.containsKey(basketKey)) {
					// the whole tab is mapped to the first new basket key
					basketGroups.put(basketKey, tabGroup);
					break;
				}
				basketGroups.get(basketKey).add(viewWindow);
			}
		}
		return basketGroups.values().stream().filter(group -> !group.isEmpty()).collect(ImmutableList.toImmutableList());
	}

	// Depth-first, left before right. A split hands itself and the side down to its children. A
	// tab opens a new group with its direct views, and nested non-view children recurse with the
	// same parent and side. A bare view joins the most recent group, or a new one if none exists
	// yet. Any other node passes its context through.
	private void collectTabGroups(DockWindow dockWindow, List<TabGroup> tabGroups, SplitDockWindow splitParent, boolean isRight) {
		if (dockWindow instanceof SplitDockWindow) {
			final SplitDockWindow splitWindow = (SplitDockWindow) dockWindow;
			collectTabGroups(splitWindow.getLeft(), tabGroups, splitWindow, false);
			collectTabGroups(splitWindow.getRight(), tabGroups, splitWindow, true);
		} else if (dockWindow instanceof TabDockWindow) {
			final TabDockWindow tabWindow = (TabDockWindow) dockWindow;
			final TabGroup group = new TabGroup(splitParent, tabWindow, isRight);
			tabGroups.add(group);
			for (DockWindow childWindow : tabWindow.childWindows) {
				if (childWindow instanceof ViewDockWindow)
					group.add((ViewDockWindow) childWindow);
				else
					collectTabGroups(childWindow, tabGroups, splitParent, isRight);
			}
		} else if (dockWindow instanceof ViewDockWindow) {
			TabGroup lastGroup = null;
			if (tabGroups.isEmpty()) {
				lastGroup = new TabGroup(splitParent, isRight);
				tabGroups.add(lastGroup);
			} else
				lastGroup = tabGroups.get(tabGroups.size() - 1);
			lastGroup.add(((ViewDockWindow) dockWindow));
		} else if (dockWindow != null) {
			for (DockWindow childWindow : dockWindow.childWindows)
				collectTabGroups(childWindow, tabGroups, splitParent, isRight);
		}
	}

	// Follows lastFocusedIndex from the root; an index outside the root's children is replaced by
	// the fixed index 4. If that finds nothing, every tab window's selected view is used instead.
	public Collection<ViewDockWindow> getSelectedDockViews() {
		if (rootDockWindow.isEmpty())
			return ImmutableList.of();
		int index = rootDockWindow.lastFocusedIndex;
		index = (index < 0 || index >= rootDockWindow.getChildWindowCount()) ? 4 : index;
		final List<ViewDockWindow> selectedWindows = new ArrayList<>();
		DockWindow dockWindow = rootDockWindow.getChildWindowAt(index);
		if (dockWindow == null)
			return ImmutableList.of();
		doFocusedWindow(dockWindow, selectedWindows);
		if (!selectedWindows.isEmpty())
			return ImmutableList.copyOf(selectedWindows);

		// fallback to tab dock window traversal
		final List<TabDockWindow> tabWindows = new ArrayList<>();
		collectTabDockWindows(rootDockWindow, tabWindows);
		return tabWindows.stream().map(t -> t.getSelectedView()).filter(Optional::isPresent).map(Optional::get).collect(ImmutableList.toImmutableList());
	}

	// A negative focus index stops the descent. In a split, an index past the direct children is
	// taken as an index into all views below it. A tab gives its selected view, or else the view
	// at the focus index among the views below it. Other node types add nothing.
	private void doFocusedWindow(DockWindow dockWindow, List<ViewDockWindow> selectedWindows) {
		int focusedIndex = dockWindow.lastFocusedIndex;
		if (focusedIndex < 0) return;

		if (dockWindow instanceof SplitDockWindow) {
			SplitDockWindow splitWindow = (SplitDockWindow) dockWindow;
			if (focusedIndex >= splitWindow.getChildWindowCount()) {
				List<ViewDockWindow> childWindows = new ArrayList<>();
				collectViewDockWindows(splitWindow, childWindows);
				if (focusedIndex < childWindows.size())
					selectedWindows.add(childWindows.get(focusedIndex));
			} else if (focusedIndex < splitWindow.getChildWindowCount())
				doFocusedWindow(splitWindow.getChildWindowAt(focusedIndex), selectedWindows);
		} else if (dockWindow instanceof TabDockWindow) {
			TabDockWindow tabDockWindow = (TabDockWindow) dockWindow;
			Optional<ViewDockWindow> selectedView = tabDockWindow.getSelectedView();
			if (selectedView.isPresent())
				selectedWindows.add(selectedView.get());
			else {
				List<ViewDockWindow> childWindows = new ArrayList<>();
				collectViewDockWindows(tabDockWindow, childWindows);
				if (focusedIndex < childWindows.size())
					selectedWindows.add(childWindows.get(focusedIndex));
			}
		}
	}

	public Collection<BasketKey> getSelectedBasketKeys() {
		return getSelectedDockViews().stream().map(v -> v.getBasketKey()).collect(ImmutableList.toImmutableList());
	}

	public boolean isBasketTypeEnabled(BasketType basketType) {
		// Matches basket types parsed from view ids, so views whose id does not parse are ignored.
		return getViewIDs().stream().map(BasketType::fromString).filter(Optional::isPresent).anyMatch(b -> b.get().equals(basketType));
	}

	public int indexOf(BasketType basketType) {
		// Position, in tree order, of the first view with this basket type, or -1 when none has
		// it.
		return getViewWindows().stream().map(v -> v.getBasketKey().getBasketType()).collect(ImmutableList.toImmutableList()).indexOf(basketType);
	}

	public Collection<Direction> getTabDirections() {
		final List<TabDockWindow> tabDockWindows = new ArrayList<>();
		collectTabDockWindows(rootDockWindow, tabDockWindows);
		// Tabs without an orientation are skipped, so the list can be shorter than the tab count.
		return tabDockWindows.stream().map(t -> t.getTabOrientation()).filter(Optional::isPresent).map(Optional::get).collect(ImmutableList.toImmutableList());
	}

	public List<SplitDockWindow> getSplitWindows() {
		final List<SplitDockWindow> splitWindows = new ArrayList<>();
		collectSplitDockWindows(rootDockWindow, splitWindows);
		return splitWindows;
	}

	public List<ViewDockWindow> getViewWindows() {
		final List<ViewDockWindow> viewWindows = new ArrayList<>();
		collectViewDockWindows(rootDockWindow, viewWindows);
		return viewWindows;
	}

	// Only descendants are checked, never the node passed in, and descent stops at a tab, so tabs
	// nested inside tabs are not collected.
	private void collectTabDockWindows(DockWindow dockWindow, Collection<TabDockWindow> tabWindows) {
		for (DockWindow childWindow : dockWindow.childWindows) {
			if (childWindow instanceof TabDockWindow)
				tabWindows.add(((TabDockWindow) childWindow));
			else
				collectTabDockWindows(childWindow, tabWindows);
		}
	}

	// Descent stops at a split, so only splits with no split ancestor are returned.
	private void collectSplitDockWindows(DockWindow dockWindow, Collection<SplitDockWindow> splitWindows) {
		for (DockWindow childWindow : dockWindow.childWindows) {
			if (childWindow instanceof SplitDockWindow)
				splitWindows.add(((SplitDockWindow) childWindow));
			else
				collectSplitDockWindows(childWindow, splitWindows);
		}
	}

	private void collectViewDockWindows(DockWindow dockWindow, Collection<ViewDockWindow> viewWindows) {
		for (DockWindow childWindow : dockWindow.childWindows) {
			if (childWindow instanceof ViewDockWindow)
				viewWindows.add(((ViewDockWindow) childWindow));
			else
				collectViewDockWindows(childWindow, viewWindows);
		}
	}

	// Returns null when no group remains, for example when neither the tree nor the header holds
	// any view.
	public DockingWindow createDockingWindow(BasketViewMap basketPanels) {
		final List<TabGroup> tabGroups = getTabGroups();
		final Iterator<TabGroup> iterator = tabGroups.iterator();
		if (iterator.hasNext()) {
			final TabGroup tabGroup = iterator.next();
			return dockTabGroup(iterator, tabGroup, basketPanels);
		}
		return null;
	}

	// Builds a right-nested chain: G1, G2, G3 become Split(G1, Split(G2, G3)). The inner call
	// returns first and sets isUseLeftParent on its own group when the next group shares its split
	// parent. The outer call reads that flag on nextGroup, so orientation and divider then come
	// from the current group's parent instead of the next group's. The last group has no next
	// group and becomes a bare TabWindow.
	private DockingWindow dockTabGroup(Iterator<TabGroup> iterator, TabGroup tabGroup, BasketViewMap basketPanels) {
		DockingWindow window = null;
		TabGroup nextGroup = tabGroup;
		if (iterator.hasNext()) {
			nextGroup = iterator.next();
			window = dockTabGroup(iterator, nextGroup, basketPanels);
		}
		final TabWindow tabWindow = createTabWindow(tabGroup, basketPanels);
		if (window != null) {
			boolean isHorizontal = nextGroup.getIsUseLeftParent() ? tabGroup.getIsHorizontal(): nextGroup.getIsHorizontal();
			float dividerLoc = nextGroup.getIsUseLeftParent() ? tabGroup.getDividerLocation() : nextGroup.getDividerLocation();
			final SplitWindow splitWindow = new SplitWindow(isHorizontal, dividerLoc, tabWindow, window);
			tabGroup.setIsUseLeftParent(nextGroup.getParent() == tabGroup.getParent());
			return splitWindow;
		}
		return tabWindow;
	}

	private TabWindow createTabWindow(TabGroup tabGroup, BasketViewMap basketPanels) {
		// Panels are deduplicated in view order, so two views mapped to one panel give one tab;
		// views without a panel are skipped.
		Set<AbstractTMPanel> panels = tabGroup.stream().map(v -> basketPanels.get(v.getBasketKey())).filter(Objects::nonNull).collect(ImmutableSet.toImmutableSet());
		List<View> views = panels.stream().map(p -> basketPanels.getView(p)).filter(Objects::nonNull).collect(Collectors.toList());
		if (views.isEmpty()) {
			// With no panel views, an external view is looked up by the first view's id, or by an
			// empty id for an empty group; if that also fails, the tab window is created with no
			// views.
			Optional<View> externalView = basketPanels.getExternalView(tabGroup.stream().findFirst().map(v -> v.getViewId()).orElse(""));
			if (externalView.isPresent())
				views = ImmutableList.of(externalView.get());
		}
		final TabWindow tabWindow = new TabWindow(Iterables.toArray(views, View.class));
		tabWindow.getTabWindowProperties().getTabbedPanelProperties().setTabAreaOrientation(tabGroup.getTabOrientation());
		return tabWindow;
	}

	static ByteArrayInputStream decodeDockingVersion2(String dockingLayout) {
		// The MIME decoder ignores line breaks and other characters outside the Base64 alphabet.
		return new ByteArrayInputStream(Base64.getMimeDecoder().decode(dockingLayout));
	}

	/**
	 * If the selected view is not the basketKey view then set the view to the basketKey view.
	 */
	@SuppressWarnings("ConstantConditions")
	public static void setSelectedTab(BasketKey basketKey, RootWindow rootWindow) {
		// Nothing changes unless the selected view holds a panel with a different key and a view
		// for the requested key exists. That view is only selected when its direct parent is a tab
		// window that reports a valid index for it.
		View view = TMViews.findSelectedTabView(rootWindow);
		if (view == null) return;
		Component viewComponent = view.getComponent();
		if (!(viewComponent instanceof AbstractTMPanel)) return;
		AbstractTMPanel panel = (AbstractTMPanel) viewComponent;
		BasketKey currentBasketKey = panel.getBasketKey();
		if (Objects.equals(currentBasketKey, basketKey)) return;
		Optional<View> viewOptional = TMViews.findBasketKeyView(rootWindow, basketKey);
		if (!viewOptional.isPresent()) return;
		View basketKeyView = viewOptional.get();
		DockingWindow parent = basketKeyView.getWindowParent();
		if (parent instanceof AbstractTabWindow) {
			AbstractTabWindow tabWindow = (AbstractTabWindow) parent;
			int index = tabWindow.getChildWindowIndex(basketKeyView);
			if (index > -1)
				tabWindow.setSelectedTab(index);
		}
	}

	// Prints the given node first and then its whole subtree depth-first, unlike the collect
	// methods, which skip the starting node.
	static void printChildWindows(DockWindow dockWindow) {
		StringOut.println(dockWindow.toDebugString());
		for (int i = 0; i < dockWindow.getChildWindowCount(); i++) {
			DockWindow childWindow = dockWindow.getChildWindowAt(i);
			printChildWindows(childWindow);
		}
	}

	// Writes the raw layout text to the temp directory as docking-<settings name>.txt using the
	// platform charset; I/O errors are printed.
	static void debugWrite(SettingsData settingsData, String dockingLayout) {
		try {
			Path path = Paths.get(HomeDirectoryUtil.findTempDirectory().toString());
			String fileName = "docking-" + settingsData.getSettingsName() + ".txt";
			Path filePath = Paths.get(path.toString(), fileName);
			Files.write(filePath, dockingLayout.getBytes());
			StringOut.format("Writing '%s'%n", filePath.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// An insertion-ordered set of views plus the split parent and side they came from and the tab
	// orientation; equals and hashCode come from the set, so groups with the same views are equal
	// whatever their parent.
	public static class TabGroup extends ForwardingSet<ViewDockWindow> {
		final Set<ViewDockWindow> delegate = new LinkedHashSet<>();
		final SplitDockWindow parent;
		final Direction direction;
		final boolean isRight;
		/**
		 * Set by dockTabGroup and read by the enclosing call to choose which group's split parent
		 * supplies orientation and divider.
		 */
		boolean isUseLeftParent = false;

		TabGroup() {
			this.parent = null;
			this.direction = Direction.DOWN;
			this.isRight = false;
		}

		TabGroup(SplitDockWindow parent, boolean isRight) {
			this.parent = parent;
			this.direction = Direction.DOWN;
			this.isRight = isRight;
		}

		TabGroup(SplitDockWindow parent, TabDockWindow tabWindow, boolean isRight) {
			this.parent = parent;
			// A tab with no stored orientation defaults to DOWN, the same as groups made without a
			// tab.
			this.direction = tabWindow.getTabOrientation().orElse(Direction.DOWN);
			this.isRight = isRight;
		}

		@Override
		protected Set<ViewDockWindow> delegate() {
			return delegate;
		}

		public boolean getIsHorizontal() {
			// A group with no split parent counts as horizontal with a 0.5 divider.
			return parent != null ? parent.isHorizontal : true;
		}

		public float getDividerLocation() {
			return parent != null ? parent.dividerLocation : 0.5f;
		}

		SplitDockWindow getSplitWindow() {
			return parent;
		}

		public Direction getTabOrientation() {
			return direction;
		}

		public void setIsUseLeftParent(boolean isUseLeftParent) {
			this.isUseLeftParent = isUseLeftParent;
		}

		public boolean getIsUseLeftParent() {
			return isUseLeftParent;
		}

		@Override
		public boolean equals(Object obj) {
			return super.equals(obj);
		}

		@Override
		public int hashCode() {
			return super.hashCode();
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this)
					.add("splitParent", parent != null ? Integer.toHexString(System.identityHashCode(parent)) : "null")
					.add("tabOrientation", direction)
					.add("isRight", isRight)
					.add("tabs", super.toString())
					.toString();
		}

		static TabGroup empty() {
			return new TabGroup();
		}

		public SplitDockWindow getParent() {
			return parent;
		}
	}

	public static void main(String[] args) {
		// Reads only the first line of the given file as the layout; a missing argument or file
		// returns silently.
		if (args.length < 1) return;
		Path path = Paths.get(args[0]);
		if (!path.toFile().exists()) return;
		try {
			String dockingText;
			try (Stream<String> lines = Files.lines(path)) {
				dockingText = lines.findFirst().orElse("");
			}
			DockingDecoder decoder = new DockingDecoder(dockingText);
			StringOut.println("ViewWindows: " + decoder.getViewIdTitleMap().toString());
			StringOut.println("ViewIDs: " + decoder.getViewIDs().toString());
			StringOut.println("ViewTitles: " + decoder.getViewTitles().toString());
			StringOut.println("Selected BasketKeys: " + decoder.getSelectedBasketKeys().toString());
			StringOut.println("Selected Tab: " + decoder.getSelectedDockViews().stream().map(v -> v.getTitle()).collect(Collectors.toList()));
			StringOut.println("TabDirection: " + decoder.getTabDirections());
			StringOut.println("TabGroups: " + decoder.getTabGroups().stream().map(Object::toString).collect(Collectors.joining(System.lineSeparator(), ">>>>>>>" + System.lineSeparator(), System.lineSeparator() + "<<<<<<")));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
