package com.mivenix.colegiovasconcelos.AfterLoginModules;

/**
 * Shows a document: the toolbar shows "urltitle" (the document name) and the WebView loads "url",
 * as LinksWebViewer does.
 */
public class PDFWebViewer extends LinksWebViewer {
}
