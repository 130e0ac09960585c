// Stand-in for the camera library's native image pool, with the JNI of com.nortavel.jni.image_pool.
#include <jni.h>
#include <string>
#include <opencv2/imgcodecs.hpp>
#include "image_pool.h"

cv::Mat image_pool::getImage(int i) {
  std::map<int, cv::Mat>::iterator it = images.find(i);
  return it == images.end() ? cv::Mat() : it->second;
}

void image_pool::addImage(int i, const cv::Mat& mat) {
  images[i] = mat;
}

extern "C" {

JNIEXPORT jlong JNICALL Java_com_nortavel_jni_image_1pool_new_1image_1pool(JNIEnv*, jclass) {
  return reinterpret_cast<jlong>(new image_pool());
}

JNIEXPORT jboolean JNICALL Java_com_nortavel_jni_image_1pool_image_1pool_1loadImage(
    JNIEnv* env, jclass, jlong pool, jint idx, jstring fileName) {
  const char* chars = env->GetStringUTFChars(fileName, 0);
  std::string path(chars);
  env->ReleaseStringUTFChars(fileName, chars);
  cv::Mat frame = cv::imread(path, cv::IMREAD_COLOR);
  if (frame.empty()) {
    return JNI_FALSE;
  }
  reinterpret_cast<image_pool*>(pool)->addImage(idx, frame);
  return JNI_TRUE;
}

}
