// The app's face engine (native library "cvcamera"), reached through
// com.aldetro.facerecog.jni.cvcameraJNI. It collects face crops from camera frames to train a
// user's profile, stores them as pictures in the data folder, and recognises faces with LBPH.
// A user's pictures are face_<id>_<n>.png in the data folder, ids counting from 1 with no gaps.
#include <jni.h>
#include <sys/stat.h>
#include <unistd.h>
#include <algorithm>
#include <cstdio>
#include <mutex>
#include <string>
#include <vector>
#include <opencv2/face.hpp>
#include <opencv2/imgcodecs.hpp>
#include <opencv2/imgproc.hpp>
#include <opencv2/objdetect.hpp>
#include "image_pool.h"

namespace {
const int FACE_SIZE = 100;
const size_t CROPS_PER_PROFILE = 10;
// An LBPH distance of MAX_DISTANCE or more gives confidence 0.
const double MAX_DISTANCE = 200.0;
const char* CASCADE_FILE = "haarcascade_frontalface_alt.xml";
}

class Processor {
public:
  void initPaths(const std::string& dir) {
    std::lock_guard<std::mutex> guard(mutex);
    dataPath = dir;
  }

  void inithaar() {
    std::lock_guard<std::mutex> guard(mutex);
    std::string path = dataPath + "/" + CASCADE_FILE;
    if (cascade.empty() || path != cascadePath) {
      cascadePath = path;
      cascade.load(path);
    }
  }

  void setfliptrue() {
    std::lock_guard<std::mutex> guard(mutex);
    flip = true;
  }

  void init() {
    std::lock_guard<std::mutex> guard(mutex);
    flip = false;
    crops.clear();
  }

  // Training: 2 when the cascade or the data folder is not usable, 1 once a profile's crops are
  // kept, else 0.
  int detectAndDrawFeatures2(int idx, image_pool* pool, int side, int dpi) {
    std::lock_guard<std::mutex> guard(mutex);
    if (cascade.empty() || !dataFolderUsable()) {
      return 2;
    }
    cv::Mat crop;
    if (findFace(idx, pool, side, dpi, crop)) {
      crops.push_back(crop);
    }
    return crops.size() >= CROPS_PER_PROFILE ? 1 : 0;
  }

  // Recognition: the id of the user whose confidence reaches confMin, else 0.
  int detectAndDrawFeatures3(int idx, image_pool* pool, float confMin, int side, int dpi) {
    std::lock_guard<std::mutex> guard(mutex);
    cv::Mat crop;
    if (model.empty() || cascade.empty() || !findFace(idx, pool, side, dpi, crop)) {
      return 0;
    }
    int label = 0;
    double distance = 0;
    model->predict(crop, label, distance);
    double confidence = std::max(0.0, 1.0 - distance / MAX_DISTANCE);
    return confidence >= confMin ? label : 0;
  }

  // Stores the kept crops as the pictures of the next user, then drops them.
  void savePictures(const std::string& userName) {
    std::lock_guard<std::mutex> guard(mutex);
    int id = storedUsers() + 1;
    for (size_t n = 0; n < crops.size(); n++) {
      cv::imwrite(picturePath(id, n), crops[n]);
    }
    crops.clear();
  }

  // Trains the recognizer on every stored user's pictures, labelled with the user ids.
  int loadTrainingData() {
    std::lock_guard<std::mutex> guard(mutex);
    std::vector<cv::Mat> images;
    std::vector<int> labels;
    int users = storedUsers();
    for (int id = 1; id <= users; id++) {
      for (int n = 0; exists(picturePath(id, n)); n++) {
        cv::Mat picture = cv::imread(picturePath(id, n), cv::IMREAD_GRAYSCALE);
        if (!picture.empty()) {
          images.push_back(picture);
          labels.push_back(id);
        }
      }
    }
    if (images.empty()) {
      model.release();
      return 0;
    }
    model = cv::face::LBPHFaceRecognizer::create();
    model->train(images, labels);
    return 1;
  }

  // Removes user id's pictures and moves the pictures of user count, the last, to id.
  int deleteUsers(int id, int count) {
    std::lock_guard<std::mutex> guard(mutex);
    if (!dataFolderUsable() || id < 1 || id > count) {
      return 0;
    }
    for (int n = 0; exists(picturePath(id, n)); n++) {
      if (std::remove(picturePath(id, n).c_str()) != 0) {
        return 0;
      }
    }
    if (id != count) {
      for (int n = 0; exists(picturePath(count, n)); n++) {
        if (std::rename(picturePath(count, n).c_str(), picturePath(id, n).c_str()) != 0) {
          return 0;
        }
      }
    }
    return 1;
  }

private:
  static bool exists(const std::string& path) {
    struct stat st;
    return stat(path.c_str(), &st) == 0;
  }

  bool dataFolderUsable() const {
    struct stat st;
    return stat(dataPath.c_str(), &st) == 0 && S_ISDIR(st.st_mode) && access(dataPath.c_str(), W_OK) == 0;
  }

  std::string picturePath(int id, size_t n) const {
    return dataPath + "/face_" + std::to_string(id) + "_" + std::to_string(n) + ".png";
  }

  int storedUsers() const {
    int users = 0;
    while (exists(picturePath(users + 1, 0))) {
      users++;
    }
    return users;
  }

  // Finds the largest face of frame idx, turned upright by side, frames it on the image and
  // gives its grey, equalised, fixed-size crop.
  bool findFace(int idx, image_pool* pool, int side, int dpi, cv::Mat& crop) {
    cv::Mat frame = pool->getImage(idx);
    if (frame.empty()) {
      return false;
    }
    cv::Mat image = frame;
    if (side == 1) {
      cv::rotate(frame, image, cv::ROTATE_90_CLOCKWISE);
    } else if (side == 3) {
      cv::rotate(frame, image, cv::ROTATE_90_COUNTERCLOCKWISE);
    }
    if (flip) {
      cv::flip(image, image, 1);
    }
    cv::Mat grey;
    if (image.channels() == 1) {
      grey = image.clone();
    } else {
      cv::cvtColor(image, grey, cv::COLOR_BGR2GRAY);
    }
    cv::Mat equalised;
    cv::equalizeHist(grey, equalised);
    std::vector<cv::Rect> faces;
    cascade.detectMultiScale(equalised, faces, 1.1, 3, 0, cv::Size(30, 30));
    if (faces.empty()) {
      return false;
    }
    cv::Rect face = *std::max_element(faces.begin(), faces.end(),
        [](const cv::Rect& a, const cv::Rect& b) { return a.area() < b.area(); });
    cv::rectangle(image, face, cv::Scalar(0, 255, 0), std::max(2, dpi / 80));
    cv::Mat resized;
    cv::resize(grey(face), resized, cv::Size(FACE_SIZE, FACE_SIZE));
    cv::equalizeHist(resized, crop);
    return true;
  }

  std::mutex mutex;
  std::string dataPath;
  std::string cascadePath;
  cv::CascadeClassifier cascade;
  bool flip = false;
  std::vector<cv::Mat> crops;
  cv::Ptr<cv::face::LBPHFaceRecognizer> model;
};

namespace {
Processor* processor(jlong ptr) {
  return reinterpret_cast<Processor*>(ptr);
}

image_pool* pool(jlong ptr) {
  return reinterpret_cast<image_pool*>(ptr);
}

std::string toString(JNIEnv* env, jstring value) {
  const char* chars = env->GetStringUTFChars(value, 0);
  std::string result(chars);
  env->ReleaseStringUTFChars(value, chars);
  return result;
}
}

#define JNI_NAME(name) Java_com_aldetro_facerecog_jni_cvcameraJNI_##name

extern "C" {

JNIEXPORT jlong JNICALL JNI_NAME(new_1Processor)(JNIEnv*, jclass) {
  return reinterpret_cast<jlong>(new Processor());
}

JNIEXPORT void JNICALL JNI_NAME(delete_1Processor)(JNIEnv*, jclass, jlong self) {
  delete processor(self);
}

JNIEXPORT jint JNICALL JNI_NAME(Processor_1detectAndDrawFeatures2)(JNIEnv*, jclass, jlong self,
    jobject, jint idx, jlong imagePool, jobject, jint side, jint dpi) {
  return processor(self)->detectAndDrawFeatures2(idx, pool(imagePool), side, dpi);
}

JNIEXPORT jint JNICALL JNI_NAME(Processor_1detectAndDrawFeatures3)(JNIEnv*, jclass, jlong self,
    jobject, jint idx, jlong imagePool, jobject, jfloat confMin, jint side, jint dpi) {
  return processor(self)->detectAndDrawFeatures3(idx, pool(imagePool), confMin, side, dpi);
}

JNIEXPORT jint JNICALL JNI_NAME(Processor_1loadTrainingData)(JNIEnv*, jclass, jlong self, jobject) {
  return processor(self)->loadTrainingData();
}

JNIEXPORT void JNICALL JNI_NAME(Processor_1savePictures)(JNIEnv* env, jclass, jlong self, jobject,
    jstring userName) {
  processor(self)->savePictures(toString(env, userName));
}

JNIEXPORT jint JNICALL JNI_NAME(Processor_1deleteUsers)(JNIEnv*, jclass, jlong self, jobject,
    jint id, jint count) {
  return processor(self)->deleteUsers(id, count);
}

JNIEXPORT void JNICALL JNI_NAME(Processor_1inithaar)(JNIEnv*, jclass, jlong self, jobject) {
  processor(self)->inithaar();
}

JNIEXPORT void JNICALL JNI_NAME(Processor_1init)(JNIEnv*, jclass, jlong self, jobject) {
  processor(self)->init();
}

JNIEXPORT void JNICALL JNI_NAME(Processor_1setfliptrue)(JNIEnv*, jclass, jlong self, jobject) {
  processor(self)->setfliptrue();
}

JNIEXPORT void JNICALL JNI_NAME(Processor_1initPaths)(JNIEnv* env, jclass, jlong self, jobject,
    jstring dir) {
  processor(self)->initPaths(toString(env, dir));
}

}
