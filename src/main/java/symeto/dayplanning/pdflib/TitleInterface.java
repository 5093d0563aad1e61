/*
 * Callback that draws a page title, given the shared data page, the target page and its number.
 */
package symeto.dayplanning.pdflib;

public interface TitleInterface
    {
    void draw(DataPage page, UserPage userPage, int pageNumber);
    }
