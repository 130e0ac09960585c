// Stand-in for the image pool of the camera library the app was built against (native library
// "android-opencv"): camera frames kept by index. The face engine reads frames through this header.
#ifndef IMAGE_POOL_H
#define IMAGE_POOL_H

#include <map>
#include <opencv2/core.hpp>

class image_pool {
public:
  // The frame at index i, or an empty Mat when there is none.
  cv::Mat getImage(int i);
  void addImage(int i, const cv::Mat& mat);

private:
  std::map<int, cv::Mat> images;
};

#endif
