/*
 * Builds and resolves text paths that address a view by its place in an Android view tree. Each
 * path part is a lowercase simple class name plus :eq(n), where n is the view's index among its
 * siblings of the same class, and the parts are joined by '>'. createSelector and genSelector
 * climb through getParent and recurse to prepend each ancestor's part. findViewsBySelector(View,
 * String) works downward instead: parseSelector yields Tokens, and the List overload consumes one
 * token per call, with each apply method narrowing the current view list and recursing on the
 * remaining sublist.
 */
package com.bridador.screen;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewSelector {

    /**
     * Climbing stops after the first FrameLayout, or at a view without a View parent, whose part
     * is then name:eq(0). For example, a second TextView under a LinearLayout inside a FrameLayout
     * gives framelayout:eq(k)>linearlayout:eq(0)>textview:eq(1). A null view gives null.
     */
    public static String createSelector(View view) {
        String selector = null;
        if (view != null) {
            View parent = null;
            if (view.getParent() != null && view.getParent() instanceof View) {
                String id = "";
                parent = (View) view.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    List<View> brother = findDirectChildView(parent, view.getClass().getSimpleName());
                    id = ":eq(" + brother.indexOf(view) + ")";
                }
                selector = view.getClass().getSimpleName() + id;
            } else {
                selector = view.getClass().getSimpleName().toLowerCase() + ":eq(0)";
            }

            if (!view.getClass().getSimpleName().equals("FrameLayout") && parent != null) {
                String selectorParent = createSelector(parent);
                selector = selectorParent + ">" + selector;
            }
        }
        return selector != null ? selector.toLowerCase() : null;
    }

    /**
     * Works like createSelector, but root contributes an empty string, so every non-empty result
     * starts with '>', for example >textview:eq(0) for root's first TextView child. The result is
     * an empty string when root or view is null or when view is root.
     */
    public static String genSelector(View root, View view) {
        String selector = "";
        View parent = null;
        if (root != null && view != null && root != view) {
            if (view.getParent() != null && view.getParent() instanceof View) {
                String id = "";
                parent = (View) view.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    List<View> brother = findDirectChildView(parent, view.getClass().getSimpleName());
                    id = ":eq(" + brother.indexOf(view) + ")";
                }
                selector = view.getClass().getSimpleName() + id;
            } else {
                selector = root.getClass().getSimpleName().toLowerCase() + ":eq(0)";
            }
            if (view != root && parent != null) {
                String selectorParent = genSelector(root, parent);
                selector = selectorParent + ">" + selector;
            }

        }
        return selector.toLowerCase();
    }

    /**
     * Searches in pre-order and returns the first view whose root-relative path, minus its leading
     * '>', equals selector, or null if none does. Because genSelector lowercases, selector must be
     * lowercase to match. Each node recomputes its whole path.
     */
    public static View getViewBySelector(View root, View view, String selector) {
        View result = null;
        String mySelector = genSelector(root, view);
        if(mySelector.length() > 0){
            mySelector = mySelector.substring(1);
        }

        if (mySelector.equals(selector)) {
            result = view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                result = getViewBySelector(root, ((ViewGroup)view).getChildAt(i), selector);
                if(result != null){
                    break;
                }
            }
        }
        return result;
    }

    public static List<View> findViewByIndex(List<View> viewList, int index) {
        List<View> viewToReturn = new ArrayList<>();
        if(index < viewList.size()){
            viewToReturn.add(viewList.get(index));
        }
        return viewToReturn;
    }

    /**
     * Returns direct children, in child order, whose simple class name equals className ignoring
     * case; a parent that is not a ViewGroup gives an empty list.
     */
    public static List<View> findDirectChildView(View parent, String className) {
        List<View> viewList = new ArrayList<>();
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;

            int childCount = viewGroup.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);
                if (child.getClass().getSimpleName().toLowerCase().equals(className.toLowerCase())) {
                    viewList.add(child);
                }
            }
        }
        return viewList;
    }

    /**
     * Does the same search as findViewByType: the view itself and all its descendants, in
     * pre-order. name must already be lowercase, because collectViewsByName compares it as given.
     */
    public static List<View> findViewByName(View root, String name) {
        List<View> viewList = new ArrayList<>();
        collectViewsByName(root, name, viewList);
        return viewList;
    }

    public static List<View> findViewByType(View root, String name) {
        List<View> viewList = new ArrayList<>();
        collectViewsByName(root, name, viewList);
        return viewList;
    }

    private static void collectViewsByName(View root, String name, List<View> viewList) {
        if (root.getClass().getSimpleName().toLowerCase().equals(name)) {
            viewList.add(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) root;

            int childCount = viewGroup.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);

                collectViewsByName(child, name, viewList);
            }
        }
    }

    /**
     * Each call consumes token 0 and recurses on the rest; once no tokens are left, the surviving
     * views are added to viewToReturn. A null start, which comes from a VIEW token applied to an
     * empty list, adds nothing.
     */
    public static void findViewsBySelector(List<View> start, List<Token> selectorTokens, List<View> viewToReturn) {
        if (start != null) {
            if (selectorTokens == null || selectorTokens.isEmpty()) {
                viewToReturn.addAll(start);
                return;
            }
            Token token = selectorTokens.get(0);
            switch(token.getType()) {
                case MODIFIER:
                    applyModifierToken(start, token, selectorTokens, viewToReturn);
                    break;

                case VIEW:
                    applyViewToken(start, token, selectorTokens, viewToReturn);
                    break;

                case OPERATOR:
                    applyOperatorToken(start, token, selectorTokens, viewToReturn);
                    break;
            }
        }
    }

    /**
     * Gathers the matching views from each start view's subtree, the start view included. Nested
     * start views have overlapping subtrees, so views already gathered are removed from each new
     * batch, keeping each view once.
     */
    private static void applyViewToken(List<View> start, Token token, List<Token> selectorTokens, List<View> viewToReturn){
        List<View> temp = null;
        for(View view: start){
            if(temp != null){
                List<View> tempView = findViewByType(view, token.getName());
                tempView.removeAll(temp);
                temp.addAll(tempView);
            } else {
                temp = findViewByType(view, token.getName());
            }
        }
        findViewsBySelector(temp, selectorTokens.subList(1, selectorTokens.size()), viewToReturn);
    }

    private static void applyOperatorToken(List<View> start, Token token, List<Token> selectorTokens, List<View> viewToReturn){
        // Spaces need no work of their own, because a VIEW token already searches whole subtrees.
        // The parser keeps the spaces around '>' and runs of spaces in the token.
        if(token.getName().trim().isEmpty()){
            findViewsBySelector(start, selectorTokens.subList(1, selectorTokens.size()), viewToReturn);
        } else if(token.getName().trim().equals(">")) {
            if(selectorTokens.size() > 1){
                Token nextToken = selectorTokens.get(1);
                for(View view: start) {
                    List<View> tempView = findDirectChildView(view, nextToken.getName());
                    findViewsBySelector(tempView, selectorTokens.subList(2, selectorTokens.size()), viewToReturn);
                }
            }
        }
    }

    /**
     * Only eq passes views on. Its n indexes whatever list arrived: the merged set after a VIEW
     * token, or one parent's children after '>'. Any other modifier name ends the branch with no
     * results.
     */
    private static void applyModifierToken(List<View> start, Token token, List<Token> selectorTokens, List<View> viewToReturn){
        if(token.getName().equals("eq")){
            List<View> viewList = findViewByIndex(start, Integer.parseInt(token.getValue()));
            findViewsBySelector(viewList, selectorTokens.subList(1, selectorTokens.size()), viewToReturn);
        }
    }

    /**
     * The selector is lowercased before parsing, and a failed parse gives an empty list. For
     * example, linearlayout:eq(0)>textview:eq(1) parses to VIEW, eq(0), '>', VIEW, eq(1). It picks
     * the first LinearLayout under root (root included), then that layout's second direct TextView
     * child.
     */
    public static List<View> findViewsBySelector(View root, String selector) {
        selector = selector.toLowerCase();
        List<ViewSelector.Token> selectorTokens = parseSelector(selector);
        List<View> viewToReturn = new ArrayList<>();

        List<View> start = new ArrayList<>();
        start.add(root);
        if(selectorTokens != null) {
            findViewsBySelector(start, selectorTokens, viewToReturn);
        }
        return viewToReturn;
    }


   /**
    * Pieces are runs of name characters, a '>' with its surrounding spaces, or runs of spaces. A
    * ':' between parts is never matched, so it only separates tokens, while a leading ':' becomes
    * a piece of its own that fails. The VIEW test runs first, so a bare eq or first becomes a
    * VIEW; only eq(digits) or first(digits) become MODIFIERs. Any unrecognised piece makes the
    * whole call return null.
    */
   public static List<Token> parseSelector(String selector) {
        List<ViewSelector.Token> selectorTokens = new ArrayList<>();
        Token t = null;
        Pattern pattern = Pattern.compile("([^>\\s:]+)|(\\s*>\\s*)|\\s+|^:");
        Matcher matcher = pattern.matcher(selector);
        while (matcher.find()) {
            String tok = matcher.group();
            if(tok.matches("^[\\s]*[>\\s]{1}[\\s]*$")) {
                t = new Token(ViewSelector.EToken.OPERATOR, tok, null);
            } else if(tok.matches("^[a-zA-Z]+[\\da-zA-Z]*[\\$a-zA-Z]*$")) {
                t = new Token(ViewSelector.EToken.VIEW, tok, null);
            } else if(tok.matches("^(eq|first)(\\([0-9]+\\))?$")) {
                if(tok.matches("^[a-zA-Z]+\\(\\d*\\).*$")) {
                    // Splitting eq(3) on the parentheses gives [eq, 3], because Java's split drops
                    // the trailing empty string.
                    String[] args = tok.split("\\(|\\)");
                    if(args.length == 2) {
                        t = new ViewSelector.Token(ViewSelector.EToken.MODIFIER, args[0], args[1]);
                    } else {
                        return null;
                    }
                } else {
                    t = new ViewSelector.Token(ViewSelector.EToken.MODIFIER, tok, null);
                }
            } else {
                return null;
            }
            selectorTokens.add(t);
        }
        return selectorTokens;
    }

    protected enum EToken {
        VIEW, MODIFIER, OPERATOR
    }

    /**
     * Holds one parsed piece; value holds a modifier's argument text and is null for other kinds.
     */
    public static class Token{

        private EToken type;

        private String name;


        private String value;

        public Token(EToken type, String name, String value){
            this.type = type;
            this.name = name;
            this.value = value;
        }

        public EToken getType() {
            return type;
        }

        public String getName(){
            return name;
        }
        public String getValue(){
            return value;
        }

        @Override
        public String toString() {
            return "Token{" +
                    "type=" + type +
                    ", name='" + name + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }

    }
}
