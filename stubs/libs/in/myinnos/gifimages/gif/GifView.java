// Stand-in for in.myinnos.gifimages.gif.GifView: the code only declares a field of this type and
// never creates, inflates or uses one.
package in.myinnos.gifimages.gif;

public class GifView {
}
